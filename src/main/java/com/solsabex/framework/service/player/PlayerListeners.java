/*
 * Keeps three separate lists of player listeners, for state changes, for progress, and for
 * playback position and result, and sends each notification to every listener of the matching kind
 * in the order they were added. Each list is created on the first add, so removing or notifying
 * before any add does nothing. An add skips a listener already present by equals, so one listener
 * is not called twice for the same event. The lists are plain ArrayLists with no locking, and the
 * notify methods iterate them directly.
 */
package com.solsabex.framework.service.player;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;

/**
 * 播放器的监听器。状态改变，进度更新，结果。
 */
public class PlayerListeners {
    /**
     * Null until the first addStateListener call; the other lists follow the same rule.
     */
    private List<StateListener> stateListeners;
    private List<ProgressListener> progressListeners;
    private List<PlaybackListener> playbackListeners;

    public void addStateListener(StateListener listener) {
        if (null == stateListeners) {
            stateListeners = new ArrayList<StateListener>();
        }

        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        if (null != stateListeners) {
            stateListeners.remove(listener);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread; a listener that adds or removes one of
     * these listeners during the loop makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void notifyStateChanged(AudioRequest request, int status) {
        if (null != stateListeners) {
            for (StateListener listener : stateListeners) {
                listener.onStateChanged(request, status);
            }
        }
    }

    public void addProgressListener(ProgressListener listener) {
        if (null == progressListeners) {
            progressListeners = new ArrayList<ProgressListener>();
        }

        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        if (null != progressListeners) {
            progressListeners.remove(listener);
        }
    }

    public void notifyProgress(long current, long total) {
        if (null != progressListeners) {
            for (ProgressListener listener : progressListeners) {
                listener.onProgress(current, total);
            }
        }
    }

    public void addPlaybackListener(PlaybackListener listener) {
        if (null == playbackListeners) {
            playbackListeners = new ArrayList<PlaybackListener>();
        }

        if (!playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        if (null != playbackListeners) {
            playbackListeners.remove(listener);
        }
    }

    public void notifyPosition(long position) {
        if (null != playbackListeners) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPosition(position);
            }
        }
    }

    /**
     * Uses the same list as notifyPosition, so each PlaybackListener receives both position
     * updates and the final result.
     */
    public void notifyResult(boolean success) {
        if (null != playbackListeners) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onResult(success);
            }
        }
    }
}
