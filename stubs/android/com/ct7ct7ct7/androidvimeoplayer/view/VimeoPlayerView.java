// Stand-in for the Vimeo player library's VimeoPlayerView (com.ct7ct7ct7.androidvimeoplayer), which no
// package registry serves. A plain renderer that fetches no video: initialize(id, base) makes it
// READY and reports onReady(title = null, duration = 0f, since neither is known without the video) to
// the ready listeners, posted on the main looper (listeners added later get it too). play()/pause()
// and a tap on the view switch PLAYING/PAUSED; the position only changes through seekTo. It shows the
// video id and state, an optional fullscreen control, and pauses when its lifecycle owner stops.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import java.util.ArrayList;
import java.util.List;

public class VimeoPlayerView extends FrameLayout implements LifecycleEventObserver {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<VimeoPlayerReadyListener> readyListeners = new ArrayList<>();
    private final TextView screen, fullscreenButton;
    int videoId;
    String baseUrl;
    PlayerState state = PlayerState.UNKNOWN;
    private float position;
    private boolean readyReported;

    public VimeoPlayerView(Context context) { this(context, null); }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenButton = new TextView(context);
        fullscreenButton.setText("\u26F6");
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setTextSize(22);
        fullscreenButton.setPadding(24, 12, 24, 12);
        fullscreenButton.setVisibility(GONE);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        screen.setOnClickListener(v -> { if (state == PlayerState.PLAYING) pause(); else play(); });
        render();
    }

    public void initialize(int videoId, String baseUrlOrHash) {
        this.videoId = videoId;
        this.baseUrl = baseUrlOrHash;
        if (state == PlayerState.UNKNOWN) state = PlayerState.READY;
        render();
        main.post(() -> {
            readyReported = true;
            for (VimeoPlayerReadyListener l : new ArrayList<>(readyListeners)) l.onReady(null, 0f);
        });
    }

    public void addReadyListener(VimeoPlayerReadyListener listener) {
        readyListeners.add(listener);
        if (readyReported) main.post(() -> listener.onReady(null, 0f));
    }

    public void play() { setState(PlayerState.PLAYING); }

    public void pause() { setState(PlayerState.PAUSED); }

    public void seekTo(float seconds) { position = Math.max(0f, seconds); }

    public float getCurrentTimeSeconds() { return position; }

    public void setFullscreenVisibility(boolean visible) { fullscreenButton.setVisibility(visible ? VISIBLE : GONE); }

    public void setFullscreenClickListener(View.OnClickListener listener) { fullscreenButton.setOnClickListener(listener); }

    public void onStop() { if (state == PlayerState.PLAYING) pause(); }

    public void onDestroy() {
        onStop();
        readyListeners.clear();
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_STOP) onStop();
        else if (event == Lifecycle.Event.ON_DESTROY) onDestroy();
    }

    private void setState(PlayerState s) {
        if (state == PlayerState.UNKNOWN) return; // not initialized: nothing to play
        state = s;
        render();
    }

    private void render() {
        screen.setText(state == PlayerState.UNKNOWN ? "" : "Vimeo video " + videoId + "\n" + state.name());
    }
}
