/*
 * Stand-in for Firebase Realtime Database: a read of a location, ordered by key or by a child,
 * optionally the last n children. Listeners are called on the main looper.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String orderByChild;
    final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, limitToLast);
    }

    /**
     * A zero or negative limit is accepted here and means no limit, since children() only trims
     * when limitToLast is above 0; Firebase throws IllegalArgumentException for a limit that is
     * not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderByChild, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(listener, false, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(listener, true, false));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(listener, false, true));
        return listener;
    }

    /**
     * Removes the listener from every query and location it was added to, not only this one as
     * Firebase does, because unregister matches on the listener alone.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    /** The children this query selects, in its order. */
    @SuppressWarnings("unchecked")
    List<DataSnapshot> children(Object node) {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            children.add(new DataSnapshot(database, Node.join(path, e.getKey()), e.getValue(), null));
        }
        if (orderByChild != null) {
            List<String> by = Node.path(orderByChild);
            children.sort((a, b) -> {
                int c = Node.compareValues(Node.get(a.node, by), Node.get(b.node, by));
                return c != 0 ? c : Node.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = new ArrayList<>(children.subList(children.size() - limitToLast, children.size()));
        }
        return children;
    }

    DataSnapshot snapshot() {
        Object node = database.read(path);
        if (limitToLast > 0 && node instanceof Map) {
            Map<String, Object> limited = new TreeMap<>(Node.KEYS);
            for (DataSnapshot child : children(node)) limited.put(child.getKey(), child.node);
            node = limited;
        }
        return new DataSnapshot(database, path, node, this);
    }

    /** One listener on this query, with what it was last told. */
    final class Registration {
        final Object listener;
        final boolean once;
        final boolean children;
        boolean active = true;
        private boolean told;
        private Object lastValue;
        private List<DataSnapshot> lastChildren = Collections.emptyList();

        Registration(Object listener, boolean once, boolean children) {
            this.listener = listener;
            this.once = once;
            this.children = children;
        }

        /** Runs on the main looper: tells the listener what changed since it was last told. */
        void deliver() {
            if (!active) return;
            DataSnapshot now = snapshot();
            if (!children) {
                if (told && Objects.equals(lastValue, now.node)) return;
                told = true;
                lastValue = now.node;
                if (once) database.unregister(listener);
                ((ValueEventListener) listener).onDataChange(now);
            } else {
                deliverChildren((ChildEventListener) listener, children(now.node));
            }
        }

        /** Removed first, then added, changed and moved, each with its previous sibling's key. */
        private void deliverChildren(ChildEventListener l, List<DataSnapshot> children) {
            List<String> keys = new ArrayList<>();
            for (DataSnapshot child : children) keys.add(child.getKey());
            List<DataSnapshot> told = new ArrayList<>();
            for (DataSnapshot old : lastChildren) {
                if (keys.contains(old.getKey())) {
                    told.add(old);
                } else {
                    l.onChildRemoved(old);
                    if (!active) return;
                }
            }
            lastChildren = children;
            for (int i = 0; i < children.size(); i++) {
                DataSnapshot child = children.get(i);
                String previous = i == 0 ? null : children.get(i - 1).getKey();
                int at = indexOf(told, child.getKey());
                if (at < 0) {
                    told.add(i, child);
                    l.onChildAdded(child, previous);
                } else {
                    if (!Objects.equals(told.get(at).node, child.node)) l.onChildChanged(child, previous);
                    if (at != i) {
                        told.add(i, told.remove(at));
                        l.onChildMoved(child, previous);
                    }
                }
                if (!active) return;
            }
        }

        private int indexOf(List<DataSnapshot> list, String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) return i;
            }
            return -1;
        }
    }
}
