/*
 * Stand-in for Firebase Realtime Database: an immutable copy of a location's value.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final FirebaseDatabase database;
    private final List<String> path;
    final Object node;
    private final Query query;

    DataSnapshot(FirebaseDatabase database, List<String> path, Object node, Query query) {
        this.database = database;
        this.path = path;
        this.node = node;
        this.query = query;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Object getValue() {
        return Node.plain(node);
    }

    public <T> T getValue(Class<T> type) {
        return Node.as(node, type);
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        List<String> relative = Node.path(path);
        return new DataSnapshot(database, Node.join(this.path, relative), Node.get(node, relative), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in the query's order (by key when the snapshot came from no query). */
    public Iterable<DataSnapshot> getChildren() {
        return (query != null ? query : getRef()).children(node);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }
}
