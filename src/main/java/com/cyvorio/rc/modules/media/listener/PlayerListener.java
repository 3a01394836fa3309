/*
 * Callback receiving each new player state code from BasePlayer.
 */
package com.cyvorio.rc.modules.media.listener;

/**
 * 播放器状态监听类<br/>
 */
public interface PlayerListener {

    void onStateChanged(int state);
}
