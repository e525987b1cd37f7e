// Part of the stand-in Cloud Firestore (see FirebaseFirestore): the process-wide document store. Per
// collection path, its documents in insertion order and its open snapshot listeners.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    private static final Map<String, Collection> COLLECTIONS = new HashMap<>();

    static final class Collection {
        final List<QueryDocumentSnapshot> docs = new ArrayList<>();
        final List<Query.Registration> listeners = new ArrayList<>();
    }

    /** Callers synchronize on Store.class while using the result. */
    static Collection get(String path) {
        Collection c = COLLECTIONS.get(path);
        if (c == null) COLLECTIONS.put(path, c = new Collection());
        return c;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private Store() {}
}
