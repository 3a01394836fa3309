package com.cyvorio.base.video.listener;

/**
 * Told the video's new volume, 0 to 1.
 */
public interface OnVolumeChangeListener {
    void onVolumeChange(float percent);
}
