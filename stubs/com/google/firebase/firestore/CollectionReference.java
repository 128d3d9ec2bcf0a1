/*
 * Stand-in for the Cloud Firestore SDK, which is not served: a collection's path.
 */
package com.google.firebase.firestore;

public final class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(this.path + "/" + id);
    }
}
