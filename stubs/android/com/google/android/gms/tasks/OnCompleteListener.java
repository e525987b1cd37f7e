// Small replacement for Google Play services' OnCompleteListener (com.google.android.gms.tasks), not
// served here; a Java interface so that Kotlin lambdas convert to it. See Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
