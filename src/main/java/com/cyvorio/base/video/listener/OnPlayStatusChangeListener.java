package com.cyvorio.base.video.listener;

/**
 * Told the player's state (IjkVideoView.STATE_...) each time it changes.
 */
public interface OnPlayStatusChangeListener {
    void onPlayStatusChange(int status);
}
