package learn.studyapp.kerala.video.com.learningapp.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Registered for one DownloadManager download (ACTION_DOWNLOAD_COMPLETE): tells the user the file is
 * downloaded and then unregisters itself, as each download registers a new one.
 */
public class ConnectionStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;
        Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
