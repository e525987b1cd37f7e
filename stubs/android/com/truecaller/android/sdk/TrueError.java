// Stand-in for the Truecaller SDK's error value (com.truecaller.android.sdk.TrueError), which no
// package registry serves. The app reads nothing from it; it only signals "no Truecaller profile".
package com.truecaller.android.sdk;

public class TrueError {
    TrueError() {}
}
