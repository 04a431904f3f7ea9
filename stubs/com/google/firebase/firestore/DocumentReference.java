/*
 * Stand-in for Cloud Firestore, which no registry here serves: documents are read from a JSON file
 * {"collection": {"document": {"field": value}}} that the system property firestore.file names,
 * and handed on through the real Task of play-services-tasks. Only the members the app calls are
 * here.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /** Reads the document off the main thread; listeners run on the main thread. */
    public Task<DocumentSnapshot> get() {
        return Tasks.call(FirebaseFirestore.READER, () -> {
            JSONObject docs = FirebaseFirestore.readStore().optJSONObject(collection);
            JSONObject doc = docs == null ? null : docs.optJSONObject(id);
            if (doc == null) {
                return new DocumentSnapshot(id, null);
            }
            Map<String, Object> data = new HashMap<>();
            for (Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, doc.get(key));
            }
            return new DocumentSnapshot(id, data);
        });
    }
}
