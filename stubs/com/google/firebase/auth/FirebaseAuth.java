package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not served here and needs Google's servers.
 * Sign-in is not rebuilt: one local user is always signed in, so the screens that assume a
 * signed-in user have a uid for their users/{uid} documents.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final FirebaseUser currentUser = new FirebaseUser("local-user");

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return currentUser.getUid();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
