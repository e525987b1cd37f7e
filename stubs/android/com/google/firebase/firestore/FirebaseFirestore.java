// Small replacement for Cloud Firestore (com.google.firebase.firestore), which is not served here: an
// in-process document store, static and shared by everything in the process, with collections and
// sub-collections, add(), orderBy queries and snapshot listeners that get DocumentChange ADDED events
// on the main looper. So a chat message added to a class's collection reaches every open listener of
// that class in this process. Nothing is persisted or sent anywhere. Only what ChatFragment calls.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String collectionPath) { return new CollectionReference(collectionPath); }
}
