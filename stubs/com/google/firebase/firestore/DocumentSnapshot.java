/*
 * Stand-in for Cloud Firestore, which no registry here serves: documents are read from a JSON file
 * {"collection": {"document": {"field": value}}} that the system property firestore.file names,
 * and handed on through the real Task of play-services-tasks. Only the members the app calls are
 * here.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    /** The field as text, or null when it or the document is missing. */
    public String getString(String field) {
        Object value = data == null ? null : data.get(field);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{id=" + id + ", data=" + data + "}";
    }
}
