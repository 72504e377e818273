/*
 * Stand-in for Firebase Realtime Database: told a location's value, and again on each change.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
