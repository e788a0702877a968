package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's listener registration (see FirebaseFirestore): remove() stops the
 * snapshot listener it was returned for.
 */
public interface ListenerRegistration {
    void remove();
}
