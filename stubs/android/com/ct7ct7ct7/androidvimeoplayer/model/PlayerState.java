// Stand-in for the Vimeo player library's PlayerState (com.ct7ct7ct7.androidvimeoplayer), which no
// package registry serves. The states the stand-in VimeoPlayerView can be in; a Java enum so that
// Kotlin's PlayerState.valueOf accepts the String? the app passes.
package com.ct7ct7ct7.androidvimeoplayer.model;

public enum PlayerState { UNKNOWN, READY, PLAYING, PAUSED }
