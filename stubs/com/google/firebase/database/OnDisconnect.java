/*
 * Stand-in for Firebase Realtime Database: a write kept for when the connection drops. This
 * in-process database has no connection to lose, so the write is only recorded.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class OnDisconnect {
    private final FirebaseDatabase database;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        synchronized (database.onDisconnectWrites) {
            database.onDisconnectWrites.add(new Object[]{path, Node.toTree(value)});
        }
        return Tasks.forResult(null);
    }
}
