/*
 * Receives playback time updates as a current value and a total value.
 */
package com.solsabex.framework.service.player.listener;

/**
 * 播放时间的监听
 *
 */
public interface ProgressListener {
    void onProgress(long current, long total);
}
