// Part of the stand-in Cloud Firestore (see FirebaseFirestore): the listener error type. The
// in-process store never raises one.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String message) { super(message); }
}
