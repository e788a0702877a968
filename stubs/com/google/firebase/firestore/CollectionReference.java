package com.google.firebase.firestore;

/**
 * Stand-in for a Firestore collection (see FirebaseFirestore): hands out its documents.
 */
public class CollectionReference {

    private final FirebaseFirestore store;
    private final String name;

    CollectionReference(FirebaseFirestore store, String name) {
        this.store = store;
        this.name = name;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, name + "/" + id);
    }
}
