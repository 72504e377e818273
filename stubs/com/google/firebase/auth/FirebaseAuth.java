/*
 * Stand-in for Firebase Authentication (a sign-in service, not rebuilt): e-mail accounts kept
 * for the app process, with the members the app calls.
 */
package com.google.firebase.auth;

import android.app.Application;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ProcessApplication;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application application;
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    /** One per app process: a new application (a new test) starts with no accounts. */
    public static synchronized FirebaseAuth getInstance() {
        Application application = ProcessApplication.get();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    /** Makes the account and signs it in; a taken or malformed address fails. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this, email);
        accounts.put(email, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
