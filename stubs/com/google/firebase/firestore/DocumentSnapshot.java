/*
 * Stand-in for the Cloud Firestore SDK, which is not served: a document's fields as read, or
 * none when the document does not exist. Dotted fields ("a.b") read inside nested maps.
 */
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return this.data != null;
    }

    public Object get(String field) {
        Object value = this.data;
        for (String key : field.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }
}
