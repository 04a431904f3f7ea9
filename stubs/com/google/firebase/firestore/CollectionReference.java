/*
 * Stand-in for Cloud Firestore, which no registry here serves: documents are read from a JSON file
 * {"collection": {"document": {"field": value}}} that the system property firestore.file names,
 * and handed on through the real Task of play-services-tasks. Only the members the app calls are
 * here.
 */
package com.google.firebase.firestore;

public class CollectionReference {
    private final String id;

    CollectionReference(String id) {
        this.id = id;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(id, documentPath);
    }
}
