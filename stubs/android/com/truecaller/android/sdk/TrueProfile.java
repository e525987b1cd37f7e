// Stand-in for the Truecaller SDK's shared profile (com.truecaller.android.sdk.TrueProfile), which no
// package registry serves. Holds the two fields the app reads; nothing on this device creates one.
package com.truecaller.android.sdk;

public class TrueProfile {
    public String phoneNumber;
    public String email;
}
