// Stand-in for the Truecaller SDK's entry point (com.truecaller.android.sdk.TruecallerSDK), which no
// package registry serves. Truecaller sign-in needs the Truecaller app; on this device there is none,
// so isUsable() is false and the app goes on to its OTP login. Only the members the app calls exist.
package com.truecaller.android.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;

public final class TruecallerSDK {
    private static TruecallerSDK instance;
    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) { this.scope = scope; }

    public static synchronized void init(TruecallerSdkScope scope) { instance = new TruecallerSDK(scope); }

    public static synchronized TruecallerSDK getInstance() {
        if (instance == null) instance = new TruecallerSDK(null);
        return instance;
    }

    /** No Truecaller app on this device: never usable. */
    public boolean isUsable() { return false; }

    /** Not reachable while isUsable() is false; if called, reports a failure to the callback. */
    public void getUserProfile(FragmentActivity activity) {
        final ITrueCallback cb = scope == null ? null : scope.callback;
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onFailureProfileShared(new TrueError()));
    }

    /** No consent screen was ever started, so there is no result to take; returns false. */
    public boolean onActivityResultObtained(FragmentActivity activity, int resultCode, Intent data) { return false; }
}
