// Small replacement for Firebase's Timestamp (com.google.firebase.Timestamp), not served here, for the
// stand-in Firestore: a point in time made from a Date, ordered by time so queries can orderBy it.
package com.google.firebase;

import java.util.Date;

public final class Timestamp implements Comparable<Timestamp> {
    private final long millis;

    public Timestamp(Date date) { this.millis = date.getTime(); }

    @Override public int compareTo(Timestamp other) { return Long.compare(millis, other.millis); }

    @Override public String toString() { return "Timestamp(" + new Date(millis) + ")"; }
}
