/*
 * Fans evaluation events out to registered listeners: start, volume and result go to each
 * RecordListener in the order added, and the remaining dispatch methods call VoiceCallback
 * methods.
 */
package com.cyvorio.rc.commons.core.scoring;

import java.util.ArrayList;
import java.util.List;

public class ScoreDispatcher {
    /**
     * Duplicates are not filtered, so a listener added twice is called twice per event.
     */
    private List<RecordListener> recordCallbacks;
    private List<VoiceCallback> voiceCallbacks;

    public ScoreDispatcher() {
        recordCallbacks = new ArrayList<>();
        voiceCallbacks = new ArrayList<>();
    }

    public void addRecordListener(RecordListener listener) {
        recordCallbacks.add(listener);
    }

    public void addVoiceCallback(VoiceCallback callback) {
        voiceCallbacks.add(callback);
    }

    public void dispatchVolume(int volume) {
        for (int i = 0; i < recordCallbacks.size(); i++) {
            recordCallbacks.get(i).onVolume(volume);
        }
    }

    public void dispatchStart() {
        for (int i = 0; i < recordCallbacks.size(); i++) {
            recordCallbacks.get(i).onStart();
        }
    }

    /**
     * Every record listener gets the same VoxResult reference, so a change made by one listener is
     * seen by the later ones.
     */
    public void dispatchResult(int errorNo, boolean useTime, String timeInfo, VoxResult voxResult) {
        for (int i = 0; i < recordCallbacks.size(); i++) {
            recordCallbacks.get(i).onResult(errorNo, useTime, timeInfo, voxResult);
        }
    }

    /**
     * Reports a result with a null VoxResult, so listeners must handle a null fourth argument.
     */
    public void dispatchResultWithoutData(int errorNo, boolean useTime, String timeInfo) {
        dispatchResult(errorNo, useTime, timeInfo, null);
    }

    public void dispatchError(int errorNo) {
        for (int i = 0; i < voiceCallbacks.size(); i++) {
            voiceCallbacks.get(i).onProgress(errorNo);
        }
    }

    public void dispatchStop() {
        for (int i = 0; i < voiceCallbacks.size(); i++) {
            voiceCallbacks.get(i).onPrepare();
        }
    }

    public void dispatchCancel() {
        for (int i = 0; i < voiceCallbacks.size(); i++) {
            voiceCallbacks.get(i).onFinish();
        }
    }

}
