/*
 * Stand-in for Firebase Storage: the upload's snapshot, which its Task gives once it is stored.
 */
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
