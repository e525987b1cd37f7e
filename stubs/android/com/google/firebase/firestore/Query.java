// Part of the stand-in Cloud Firestore (see FirebaseFirestore): a collection's documents, ordered by
// orderBy fields (documents lacking such a field are left out, as in Firestore). A snapshot listener
// first gets every matching document as ADDED, in order, then each later add() as an ADDED change, all
// on the main looper, until its registration is removed.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds a collection path and its orderBy fields, filters and sorts the stored documents, and
 * feeds snapshot listeners. Unlike Firestore, documents with equal order values are not then
 * ordered by document id.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(String path) { this(path, new ArrayList<>(), new ArrayList<>()); }

    private Query(String path, List<String> fields, List<Direction> directions) {
        this.path = path; this.orderFields = fields; this.orderDirections = directions;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> f = new ArrayList<>(orderFields);
        List<Direction> d = new ArrayList<>(orderDirections);
        f.add(field);
        d.add(direction);
        return new Query(path, f, d);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(listener);
        synchronized (Store.class) {
            Store.Collection c = Store.get(path);
            List<QueryDocumentSnapshot> docs = new ArrayList<>();
            for (QueryDocumentSnapshot d : c.docs) if (matches(d)) docs.add(d);
            Collections.sort(docs, comparator());
            r.deliver(docs);
            c.listeners.add(r);
        }
        return r;
    }

    private boolean matches(QueryDocumentSnapshot doc) {
        for (String f : orderFields) if (!doc.fields.containsKey(f)) return false;
        return true;
    }

    private Comparator<QueryDocumentSnapshot> comparator() {
        return (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = compareValues(a.fields.get(orderFields.get(i)), b.fields.get(orderFields.get(i)));
                if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
            return 0;
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        // Values of mixed types are compared as strings here, whereas Firestore orders values of
        // different types by a fixed type order.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    final class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private volatile boolean removed;

        Registration(EventListener<QuerySnapshot> listener) { this.listener = listener; }

        void deliverAdded(QueryDocumentSnapshot doc) { if (matches(doc)) deliver(Collections.singletonList(doc)); }

        void deliver(List<QueryDocumentSnapshot> docs) {
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot d : docs) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
            QuerySnapshot snapshot = new QuerySnapshot(changes);
            Store.post(() -> { if (!removed) listener.onEvent(snapshot, null); });
        }

        @Override public void remove() {
            removed = true;
            synchronized (Store.class) { Store.get(path).listeners.remove(this); }
        }
    }
}
