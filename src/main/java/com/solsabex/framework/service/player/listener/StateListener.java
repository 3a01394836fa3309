/*
 * Receives player state changes for a request as an integer status code.
 */
package com.solsabex.framework.service.player.listener;

import com.solsabex.framework.audio.bean.AudioRequest;

/**
 * 播放器监听
 *
 */
public interface StateListener {
    void onStateChanged(AudioRequest request, int status);
}
