/*
 * Base for players that keep a state code and one optional listener. Subclasses call setState,
 * which stores the code and forwards it through notifyState. setDataSource and play are left to
 * subclasses.
 */
package com.cyvorio.rc.modules.media.player;

import com.cyvorio.rc.modules.media.listener.PlayerListener;

/**
 * 播放器基类<br/>
 */
public abstract class BasePlayer {

    protected final static int MSG_START_PLAY = 1;

    protected final static int STATE_NONE = 0;

    protected final static int STATE_READY = 2;

    protected final static int STATE_PLAY = 3;

    protected final static int STATE_FINISH = 5;

    /**
     * Starts at STATE_NONE; subclasses change it only through setState so the listener hears every
     * change.
     */
    protected int state = STATE_NONE;

    /**
     * Only one listener is held: setListener replaces any earlier one, and null stops
     * notifications.
     */
    private PlayerListener listener;

    /**
     * 更新播放状态
     *
     * @param state
     */
    protected void setState(int state) {
        this.state = state;
        notifyState(state);
    }

    /**
     * 设置播放器监听
     * @param listener
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 设置数据源
     * @param url
     */
    public abstract void setDataSource(String url);

    /**
     * 开始播放
     */
    public abstract void play();

    /**
     * 通知播放器监听
     *
     * @param state
     */
    public void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
