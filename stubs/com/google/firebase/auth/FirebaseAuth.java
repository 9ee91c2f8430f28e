/*
 * Plain stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: the
 * signed-in user is the e-mail that the system property firebase.auth.email gives; without that
 * property nobody is signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("firebase.auth.email");
        return email == null ? null : new FirebaseUser(email);
    }
}
