package com.google.firebase.storage;

/**
 * Stand-in for Cloud Storage for Firebase, which is not served here and needs Google's servers:
 * a small file store. Objects are files under one folder, named by the system property
 * quanobex.storage.dir (by default quanobex-storage under the temp folder).
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
