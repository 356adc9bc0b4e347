/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): receives the node
 * read at a reference, or the reason it couldn't be read.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
