package com.cyvorio.rc.base.video;

/**
 * Told by a {@link VideoController} how its video goes.
 */
public interface VideoControllerListener {
    void onVideoFinished();

    void onPlayReset();

    void onPlayPrepared();

    void finishWithStatus();
}
