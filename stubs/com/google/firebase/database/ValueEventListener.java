/*
 * Stand-in for Firebase's ValueEventListener, called by the in-memory database stand-in.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
