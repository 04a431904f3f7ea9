/*
 * Stand-in for Cloud Firestore, which no registry here serves: documents are read from a JSON file
 * {"collection": {"document": {"field": value}}} that the system property firestore.file names,
 * and handed on through the real Task of play-services-tasks. Only the members the app calls are
 * here.
 */
package com.google.firebase.firestore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseFirestore {
    public static final String FILE_PROPERTY = "firestore.file";

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final Executor READER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firestore-stand-in");
        t.setDaemon(true);
        return t;
    });

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The whole store, read anew for each get so that a changed file is seen. */
    static JSONObject readStore() throws IOException, JSONException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            throw new IOException("system property " + FILE_PROPERTY + " names no document file");
        }
        return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}
