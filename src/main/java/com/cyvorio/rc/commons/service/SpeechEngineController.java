/*
 * Drives a speech engine: initialise it with an activity and a ScoreCallback, start it, then start
 * and stop recordings of a given core type and launch parameters.
 */
package com.cyvorio.rc.commons.service;

import android.app.Activity;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.solsabex.framework.service.Stoppable;
import com.cyvorio.rc.commons.core.speech.ScoreCallback;

public interface SpeechEngineController extends Stoppable {
    /**
     * Recording phases that callers set through setRecordState.
     */
    public enum RecordState {
        START, RECORDING, REPEAT, RESULT
    }

    public void start();
    public void init(final Activity activity, final ScoreCallback callback);
    /** Records and scores the speech that the launch parameters describe. */
    public void startRecord(final CoreType coreType, final CoreLaunchParam launchParam);
    /** Stops recording; the score follows. */
    public void stopRecord();
    public void setRecordState(final RecordState state);
    public Engine getEngine();
}
