package com.lanvatia.media;

import java.io.File;

/**
 * A source of audio for scoring: it records into a file and hands each buffer to its listener.
 */
public interface IRecorder {

    boolean isSynchronizedStop();

    void setSynchronizedStop(boolean synchronizedStop);

    void setOnRecordStateListener(OnRecordStateListener onRecordStateListener);

    boolean isRunning();

    void reset();

    /**
     * 0 when recording started, -1 otherwise.
     */
    int start(File recordFile, OnRecordListener onRecordListener);

    int stop();
}
