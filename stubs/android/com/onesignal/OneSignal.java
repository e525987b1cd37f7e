// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal, 3.x API), which no package registry
// serves. There is no push service on this device and no OneSignal server to register with, so the
// stand-in registers the install itself: it makes an id for this install once, keeps it in the app's
// files, and hands it to idsAvailable's handler with no registration id. MainActivity's handler
// saves it under "onesignal", which activitypoint sends as onesignal_token.
package com.onesignal;

import android.app.ActivityThread;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class OneSignal {
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private OneSignal() {}

    /** Calls back at once with this install's id; if the app's files can't be read or written, never. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        File file = new File(ActivityThread.currentApplication().getFilesDir(), "onesignal_id");
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            handler.idsAvailable(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            // no id: the handler isn't called, as when a push service's registration fails
        }
    }
}
