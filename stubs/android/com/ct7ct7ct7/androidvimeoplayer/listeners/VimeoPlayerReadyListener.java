// Stand-in for the Vimeo player library's ready callback (com.ct7ct7ct7.androidvimeoplayer), which no
// package registry serves. VimeoPlayerView calls onReady once initialized; see VimeoPlayerView.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerReadyListener {
    void onReady(String title, float duration);
    void onInitFailed();
}
