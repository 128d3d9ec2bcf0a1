/*
 * Stand-in for the Firebase Auth SDK's sign-in result, which is not served: the signed-in user.
 */
package com.google.firebase.auth;

public final class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return this.user;
    }
}
