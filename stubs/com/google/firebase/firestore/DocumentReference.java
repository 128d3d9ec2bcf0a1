/*
 * Stand-in for the Cloud Firestore SDK, which is not served: reads, writes (set, for seeding) and
 * updates one in-memory document. b() (update) sets dotted fields ("a.b") inside nested maps and fails
 * on a missing document, as Firestore's does.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(copy(FirebaseFirestore.DOCUMENTS.get(this.path))));
    }

    public Task<Void> set(Map<String, Object> data) {
        FirebaseFirestore.DOCUMENTS.put(this.path, copy(data));
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> b(Map<String, Object> fields) {
        Map<String, Object> document = FirebaseFirestore.DOCUMENTS.get(this.path);
        if (document == null) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + this.path));
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String[] keys = field.getKey().split("\\.");
            Map<String, Object> map = document;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(map.get(keys[i]) instanceof Map)) {
                    map.put(keys[i], new HashMap<String, Object>());
                }
                map = (Map<String, Object>) map.get(keys[i]);
            }
            Object value = field.getValue();
            map.put(keys[keys.length - 1], value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return Tasks.forResult(null);
    }

    /** A deep copy, so that neither callers nor snapshots share the stored maps. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return copy;
    }
}
