package com.cyvorio.base.video.listener;

/**
 * Told that the video failed, with the player's codes.
 */
public interface OnErrorListener {
    void onError(int what, int extra);
}
