/*
 * Stand-in for Firebase Authentication: a signed-up account.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final long signedInAt = SystemClock.elapsedRealtime();
    String displayName;
    Uri photoUri;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // Here null means unchanged, so a name or photo can't be cleared, whereas the library
        // clears a field that was set to null.
        if (request.displayName != null) displayName = request.displayName;
        if (request.photoUri != null) photoUri = request.photoUri;
        return Tasks.forResult(null);
    }

    /** Removes the account and signs it out; as the service does, only within 5 minutes of sign-in. */
    public Task<Void> delete() {
        if (SystemClock.elapsedRealtime() - signedInAt > 5 * 60 * 1000) {
            return Tasks.forException(new FirebaseAuthException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication."));
        }
        synchronized (auth) {
            auth.accounts.remove(email);
            if (auth.currentUser == this) auth.currentUser = null;
        }
        return Tasks.forResult(null);
    }
}
