// Part of the stand-in Cloud Firestore (see FirebaseFirestore): the snapshot listener; value and error
// may each be null (this store never reports an error). A Java interface, as the app implements it.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
