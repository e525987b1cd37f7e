// Stand-in for the Truecaller SDK's result callback (com.truecaller.android.sdk.ITrueCallback), which
// no package registry serves. Same three callbacks the app implements; on this device only
// onFailureProfileShared can ever be called (see TruecallerSDK).
package com.truecaller.android.sdk;

public interface ITrueCallback {
    void onSuccessProfileShared(TrueProfile trueProfile);
    void onFailureProfileShared(TrueError trueError);
    void onVerificationRequired();
}
