/*
 * Stand-in for Firebase's DatabaseError. The in-memory database stand-in refuses no read, so it
 * never hands one to onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
}
