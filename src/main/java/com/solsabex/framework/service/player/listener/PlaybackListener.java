/*
 * Receives a playback's position updates and its final success or failure.
 */
package com.solsabex.framework.service.player.listener;

/**
 * 播放结果的返回
 *
 */
public interface PlaybackListener {
    void onResult(boolean success);

    void onPosition(long position);
}
