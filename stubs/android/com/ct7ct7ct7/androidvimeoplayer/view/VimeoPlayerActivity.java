// Stand-in for the Vimeo player library's fullscreen VimeoPlayerActivity (com.ct7ct7ct7.
// androidvimeoplayer), which no package registry serves. createIntent takes the video id, position and
// state from a VimeoPlayerView; the activity shows a fullscreen stand-in player with them in the
// requested orientation and, when it finishes (e.g. Back), returns RESULT_OK with the position
// ("RESULT_STATE_VIDEO_PLAY_AT", float seconds) and state ("RESULT_STATE_PLAYER_STATE", its name) -
// what it was given, unless the user toggled play/pause here. Must be declared in the app's manifest.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;

public class VimeoPlayerActivity extends Activity {
    private static final String EXTRA_ORIENTATION = "extra_orientation", EXTRA_VIDEO_ID = "extra_video_id",
            EXTRA_BASE_URL = "extra_base_url", EXTRA_PLAY_AT = "extra_play_at", EXTRA_STATE = "extra_state";
    private VimeoPlayerView player;

    public static Intent createIntent(Context context, String orientation, VimeoPlayerView view) {
        return new Intent(context, VimeoPlayerActivity.class)
            .putExtra(EXTRA_ORIENTATION, orientation)
            .putExtra(EXTRA_VIDEO_ID, view.videoId)
            .putExtra(EXTRA_BASE_URL, view.baseUrl)
            .putExtra(EXTRA_PLAY_AT, view.getCurrentTimeSeconds())
            .putExtra(EXTRA_STATE, view.state.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String orientation = in.getStringExtra(EXTRA_ORIENTATION);
        if ("REQUEST_ORIENTATION_LANDSCAPE".equals(orientation)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if ("REQUEST_ORIENTATION_PORTRAIT".equals(orientation)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        player = new VimeoPlayerView(this);
        setContentView(player);
        String state = in.getStringExtra(EXTRA_STATE);
        if (state != null && !PlayerState.UNKNOWN.name().equals(state)) {
            player.initialize(in.getIntExtra(EXTRA_VIDEO_ID, 0), in.getStringExtra(EXTRA_BASE_URL));
            if (PlayerState.PLAYING.name().equals(state)) player.play();
            else if (PlayerState.PAUSED.name().equals(state)) player.pause();
        }
        player.seekTo(in.getFloatExtra(EXTRA_PLAY_AT, 0f));
    }

    /** Back closes the player (through finish, which sets the result). */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() { finish(); }

    @Override
    public void finish() {
        if (player != null) {
            setResult(RESULT_OK, new Intent()
                .putExtra("RESULT_STATE_VIDEO_PLAY_AT", player.getCurrentTimeSeconds())
                .putExtra("RESULT_STATE_PLAYER_STATE", player.state.name()));
        }
        super.finish();
    }
}
