// Small replacement for Google Play services' OnFailureListener (com.google.android.gms.tasks), not
// served here; a Java interface so that Kotlin lambdas convert to it. See Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
