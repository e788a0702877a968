package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's write options (see FirebaseFirestore): the only one called is merge,
 * which DocumentReference.set always does.
 */
public class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
