/*
 * Stand-in for the Firebase Auth SDK, which is not served. E-mail accounts live in memory in
 * this process (createUserWithEmailAndPassword adds one and signs it in); sign-in checks the
 * password and tells an unknown user from a wrong password. Tasks complete at once; their
 * listeners still run on the main looper.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return this.currentUser;
    }

    /** Signs out. */
    public void d() {
        this.currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (this.users.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use: " + email));
        }
        this.users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email));
        this.passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = this.users.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record for " + email));
        }
        if (!this.passwords.get(email).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid"));
        }
        this.currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!this.users.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record for " + email));
        }
        return Tasks.forResult(null);
    }
}
