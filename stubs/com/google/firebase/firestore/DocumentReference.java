package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for a Firestore document (see FirebaseFirestore). Objects are turned into fields by
 * Gson; set merges them over the stored fields, update changes one field of an existing document,
 * and every change is reported to the document's snapshot listeners.
 */
public class DocumentReference {

    static final Gson GSON = new Gson();

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /**
     * Unlike Firestore's merge, which goes into nested maps and writes null fields, this replaces
     * top-level fields whole, and fields Gson omits as null keep their old values.
     */
    public Task<Void> set(Object data, SetOptions options) {
        JsonObject stored = store.documents.get(path);
        if (stored == null) {
            stored = new JsonObject();
            store.documents.put(path, stored);
        }
        for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(data).getAsJsonObject().entrySet()) {
            stored.add(field.getKey(), field.getValue());
        }
        changed();
        return Tasks.forResult(null);
    }

    /**
     * A dotted field name is stored as one literal key here, not as a nested field path as in
     * Firestore.
     */
    public Task<Void> update(String field, Object value) {
        JsonObject stored = store.documents.get(path);
        if (stored == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path));
        }
        stored.add(field, GSON.toJsonTree(value));
        changed();
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.documents.remove(path);
        changed();
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        store.listenersOf(path).add(listener);
        deliver(listener);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                store.listenersOf(path).remove(listener);
            }
        };
    }

    private DocumentSnapshot snapshot() {
        JsonObject stored = store.documents.get(path);
        return new DocumentSnapshot(stored == null ? null : stored.deepCopy());
    }

    private void changed() {
        for (EventListener<DocumentSnapshot> listener : store.listenersOf(path)) {
            deliver(listener);
        }
    }

    private void deliver(final EventListener<DocumentSnapshot> listener) {
        final DocumentSnapshot snapshot = snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(snapshot, null);
            }
        });
    }
}
