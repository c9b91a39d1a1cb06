// Stand-in for Cloud Firestore: not served by any registry here; documents live in a local JSON file (system property "firestore.store").
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collection + "/" + id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(getPath() + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        try {
            return Tasks.forResult(new DocumentSnapshot(id, LocalStore.document(collection, id)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Replaces the whole document with the fields of data (a Map or a plain object). */
    public Task<Void> set(Object data) {
        try {
            LocalStore.set(collection, id, data);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
