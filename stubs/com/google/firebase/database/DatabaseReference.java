/*
 * Stand-in for Firebase Realtime Database: a location in the in-process tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, Node.join(this.path, Node.path(path)));
    }

    /** The key is the time, then a counter: keys sort in the order they were made. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        long count;
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            count = pushCounter;
        }
        // The library's last 12 characters are random; here they count pushes made within the same
        // millisecond.
        return child(encode(now, 8) + encode(count, 12));
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        // The library can replace the whole tree; this stub refuses any write at the root.
        if (path.isEmpty()) throw new DatabaseException("The root can't be replaced here");
        database.write(path, Node.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }
}
