package com.cyvorio.exercise.video;

/**
 * Playback events that a VideoControl reports to its page. onResume, onPrepared and
 * onControlVisibilityChange are left to the pages that need them.
 */
public interface VideoStatusListener {
    void onPlay();

    void onPause();

    void onStop();

    void onComplete();

    void onReplay();

    void onPlayEnded();

    void onSeekComplete();

    void onFullscreenChange(boolean isFull);

    default void onResume() {
    }

    default void onPrepared() {
    }

    default void onControlVisibilityChange(boolean visible) {
    }
}
