package com.google.firebase.firestore;

import com.google.gson.JsonObject;

/**
 * Stand-in for a Firestore snapshot (see FirebaseFirestore): a copy of a document's fields at
 * one moment, or no document at all.
 */
public class DocumentSnapshot {

    private final JsonObject data;

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * A stored list comes back as a java.util.ArrayList, as it does from the real store.
     */
    public Object get(String field) {
        return data == null ? null : DocumentReference.GSON.fromJson(data.get(field), Object.class);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentReference.GSON.fromJson(data, valueType);
    }
}
