/*
 * Stand-in for Firebase Storage (not served here): files kept under the app's own files, at
 * each reference's path.
 */
package com.google.firebase.storage;

import com.google.firebase.ProcessApplication;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    static File root() {
        return new File(ProcessApplication.get().getFilesDir(), "firebase-storage");
    }
}
