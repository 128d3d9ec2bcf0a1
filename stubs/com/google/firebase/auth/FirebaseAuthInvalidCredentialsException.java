/*
 * Stand-in for the Firebase Auth SDK's error, which is not served: the password is wrong.
 */
package com.google.firebase.auth;

public final class FirebaseAuthInvalidCredentialsException extends Exception {
    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
