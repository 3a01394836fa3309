package com.cyvorio.base.video.listener;

/**
 * Told the video's width to height ratio once it is known.
 */
public interface RatioListener {
    void onRatioChanged(float newRatio);
}
