/*
 * Stand-in for Cloud Firestore's document reference: set() replaces the document in the
 * in-memory store, and getData() reads back what is stored there.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> set(Map<String, ?> data) {
        synchronized (firestore.documents) {
            firestore.documents.put(path, new HashMap<String, Object>(data));
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** The stored document, or null where none was set. */
    public Map<String, Object> getData() {
        synchronized (firestore.documents) {
            return firestore.documents.get(path);
        }
    }
}
