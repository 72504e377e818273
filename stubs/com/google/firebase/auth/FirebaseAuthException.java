/*
 * Stand-in for Firebase Authentication: a failed account operation, with its error code.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
