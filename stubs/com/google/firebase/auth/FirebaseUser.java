/*
 * Stand-in for the Firebase Auth SDK's user, which is not served: an account's uid and e-mail,
 * under the names the app calls them by.
 */
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** The uid. */
    public String G() {
        return this.uid;
    }

    /** The e-mail. */
    public String g() {
        return this.email;
    }
}
