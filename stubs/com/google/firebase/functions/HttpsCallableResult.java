/*
 * Stand-in for the Cloud Functions for Firebase SDK, which is not served: a callable's answer.
 */
package com.google.firebase.functions;

public final class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return this.data;
    }
}
