/*
 * Stand-in for Firebase's DatabaseReference: a Query on a path of the in-memory tree of
 * FirebaseDatabase that can also write there.
 */
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.append(this.path, path));
    }

    /** Stores a String, number, Boolean, Map, List or an object field by field; null removes. */
    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.toNode(value));
    }

    public void removeValue() {
        database.write(path, null);
    }
}
