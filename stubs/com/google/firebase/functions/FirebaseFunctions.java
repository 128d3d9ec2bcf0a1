/*
 * Stand-in for the Cloud Functions for Firebase SDK, which is not served: hands out callables
 * that send each call over HTTP to the back end at the address that the system property
 * firebase.functions.url gives (see HttpsCallableReference).
 */
package com.google.firebase.functions;

public final class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
