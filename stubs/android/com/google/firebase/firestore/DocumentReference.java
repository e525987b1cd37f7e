// Part of the stand-in Cloud Firestore (see FirebaseFirestore): a document's path, under which
// sub-collections live.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) { this.path = path; }

    public CollectionReference collection(String collectionPath) { return new CollectionReference(path + "/" + collectionPath); }
}
