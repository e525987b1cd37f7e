// Part of the stand-in Cloud Firestore (see FirebaseFirestore): one event's changes.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentChange> changes) { this.changes = changes; }

    public List<DocumentChange> getDocumentChanges() { return changes; }
}
