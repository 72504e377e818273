/*
 * Stand-in for Firebase Cloud Messaging: this install's token. No push is sent, as there is no
 * messaging server here.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ProcessApplication;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token is made once per install and kept until it is deleted. */
    private static SharedPreferences store() {
        return ProcessApplication.get().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public synchronized Task<String> getToken() {
        SharedPreferences store = store();
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        store().edit().remove("token").apply();
        return Tasks.forResult(null);
    }
}
