// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal, 3.x API), which no package registry
// serves. There is no push service on this device and no OneSignal server to register with, so no
// ids ever become available: idsAvailable ignores the handler and never calls it. MainActivity's
// handler therefore never runs and the "onesignal" preference stays as it was.
package com.onesignal;

public final class OneSignal {
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private OneSignal() {}

    /** Never calls back: no push registration happens on this device. */
    public static void idsAvailable(IdsAvailableHandler handler) {}
}
