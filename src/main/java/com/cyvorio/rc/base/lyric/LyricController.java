/*
 * Keeps one shared lyric plus a list of listeners that are told about it on the UI thread.
 * loadLyric parses on the caller's thread and stores the result, which is null when the file is
 * missing or parsing fails, then posts one notification to every listener. addListener posts the
 * current lyric to the new listener alone, so a late subscriber catches up. The object lock guards
 * the list and the lyric against concurrent adds, removals and loads.
 */
package com.cyvorio.rc.base.lyric;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.lyric.model.Lyric;

import java.io.File;
import java.util.Vector;

/**
 * 本类负责歌词的加载和通知
 */
public class LyricController {

    private static LyricController instance;

    private Vector<LyricListener> listeners = new Vector<LyricListener>();

    private Lyric lyric;

    private LyricController() {
    }

    public static LyricController getInstance() {
        if (instance == null) {
            instance = new LyricController();
        }
        return instance;
    }

    /**
     * 添加歌词加载完成后会回调的Listener
     *
     * @param listener 歌词加载完成后会回调的Listener，添加时会立即以当前歌词（可能为空）调用 onLyricLoaded
     */
    public synchronized void addListener(final LyricListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // 把当前歌词（可能为空）直接通知给listener
        ThreadUtils.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLyricLoaded(lyric);
                }
            }
        });
    }

    public synchronized void clearLyric() {
        // Listeners are not notified here and keep whatever they last received.
        lyric = null;
    }


    /**
     * 移除歌词加载完成后会回调的Listener
     */
    public synchronized void removeListener(LyricListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 加载歌词文件
     */
    public synchronized void loadLyric(File lyricFile) {
        if (lyricFile != null && lyricFile.exists()) {
            LyricFileParser parser = new LyricFileParser();
            this.lyric = parser.parseFile(lyricFile);
        } else {
            lyric = null;
        }

        ThreadUtils.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // A snapshot is iterated so that a listener may remove itself inside its callback.
                // Each call is caught separately, so one throwing listener does not stop the rest.
                for (LyricListener listener : listeners.toArray(new LyricListener[0])) {
                    try {
                        listener.onLyricLoaded(lyric);
                    } catch (Exception e) {
                        Logger.e("LyricController", String.valueOf(e), e);
                    }
                }
            }
        });

    }

    public Lyric getLyric() {
        return lyric;
    }

}
