/*
 * Receives playback time in milliseconds and whether it came from a seek.
 */
package com.cyvorio.rc.base.lyric;

public interface LyricTimeListener {

    public void onTimeChanged(long millis, boolean seek);
}
