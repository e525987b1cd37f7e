// Part of the stand-in Cloud Firestore (see FirebaseFirestore): a collection, queryable as a whole.
// add() stores a copy of the given Map under a generated id and tells the collection's listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionReference extends Query {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    CollectionReference(String path) { super(path); }

    public DocumentReference document(String documentPath) { return new DocumentReference(path + "/" + documentPath); }

    /** Only Maps (field name to value) are accepted, which is what the app writes. */
    public Task<DocumentReference> add(Object data) {
        if (!(data instanceof Map)) throw new IllegalArgumentException("stand-in Firestore stores Maps only");
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) fields.put(String.valueOf(e.getKey()), e.getValue());
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        QueryDocumentSnapshot doc = new QueryDocumentSnapshot(fields);
        synchronized (Store.class) {
            Store.Collection c = Store.get(path);
            c.docs.add(doc);
            for (Query.Registration r : c.listeners) r.deliverAdded(doc);
        }
        return Task.completed(new DocumentReference(path + "/" + id));
    }
}
