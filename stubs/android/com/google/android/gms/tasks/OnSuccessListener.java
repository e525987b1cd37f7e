// Small replacement for Google Play services' OnSuccessListener (com.google.android.gms.tasks), not
// served here; a Java interface so that Kotlin lambdas convert to it. See Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
