/*
 * Forwards playback time to registered listeners, always with the seek flag false. The listener
 * list is created lazily by addListener. attachListener only adds once that list exists, so an
 * attach before any add is dropped.
 */
package com.cyvorio.rc.base.lyric;

import java.util.Vector;

/**
 * 随着听歌进度，在比较合适的时间，把当前进度通知给相关的view，
 * <p/>
 * 那些需要时刻跟进播放进度的view，如歌词View，应该注册接收通知
 */
public class LyricTimeDispatcher {

    private static LyricTimeDispatcher instance = null;

    private Vector<LyricTimeListener> listeners = null;

    private LyricTimeDispatcher() {
    }

    public static LyricTimeDispatcher getInstance() {
        if (instance == null) {
            instance = new LyricTimeDispatcher();
        }
        return instance;
    }

    /**
     * 添加监听，必要时先创建监听列表
     *
     * @param listener
     * @see #attachListener(LyricTimeListener)
     */
    public void addListener(LyricTimeListener listener) {
        if (listeners == null) {
            listeners = new Vector<LyricTimeListener>();
        }
        // There is no duplicate check: a listener added twice receives each time twice until it is
        // removed twice.
        listeners.add(listener);
    }

    /**
     * 仅在监听列表已创建时添加监听
     *
     * @param listener
     * @see #addListener(LyricTimeListener)
     */
    public void attachListener(LyricTimeListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(LyricTimeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 把当前进度通知给所有监听者
     */
    public synchronized void dispatchTime(long millis) {
        if (listeners == null || listeners.size() == 0)
            return;
        // A snapshot array lets listeners unregister during their own callback.
        for (LyricTimeListener listener : listeners.toArray(new LyricTimeListener[0])) {
            listener.onTimeChanged(millis, false);
        }
    }

}
