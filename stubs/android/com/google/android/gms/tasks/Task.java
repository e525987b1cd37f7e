// Small replacement for Google Play services' Task (com.google.android.gms.tasks), not served here,
// for the stand-in Firestore. A Task is created already complete and successful (the in-process store
// finishes its work at once and cannot fail): complete and success listeners are called on the main
// looper, also when added afterwards; failure listeners are never called. Only the three listener
// methods the app chains are present.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    private Task(TResult result) { this.result = result; }

    /** For the stand-in Firestore: a Task already completed with this result. */
    public static <TResult> Task<TResult> completed(TResult result) { return new Task<>(result); }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) { return this; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
