/*
 * Stand-in for the Firebase Auth SDK's error, which is not served: no account has this e-mail.
 */
package com.google.firebase.auth;

public final class FirebaseAuthInvalidUserException extends Exception {
    FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
