package com.cyvorio.rc.base.video;

/**
 * Told by the video controls what the pupil does with a video and how it plays.
 */
public interface VideoStatusListener {
    void onPrepared();

    void onPlay();

    void onPause();

    void onResume();

    void onStop();

    void onComplete();

    void onSeekComplete();

    /** The controls were shown (true) or hidden (false). */
    void onControlsToggle(boolean shown);
}
