/*
 * Pairs an int index with the PlaySource that started playback; the constructor stores both
 * exactly as passed, with no checks.
 */
package com.cyvorio.dotread.model;

public class PlaySourceEvent {
    public enum PlaySource {
        FROM_CATEGARY, // 目录点击播放
        FROM_PLAY_AUDIO, // 大喇叭播放
    }

    public int index;
    public PlaySource source;

    public PlaySourceEvent(int i, PlaySource s) {
        index = i;
        source = s;
    }
}
