// Stand-in for Cloud Firestore: not served by any registry here; documents live in a local JSON file (system property "firestore.store").
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        LocalStore.logging = enabled;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
