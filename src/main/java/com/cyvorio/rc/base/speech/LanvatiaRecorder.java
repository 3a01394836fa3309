/*
 * Drives the speech engine for a caller that handles the raw engine output itself. init keeps the
 * activity and callback and calls start, which creates the engine asynchronously; startRecord does
 * nothing until the engine has arrived. Each launch sends volume, duration, errors, the unparsed
 * JSON result and the record file to that one callback. It moves recordState from START to
 * RECORDING to RESULT, and back to START on an error.
 */
package com.cyvorio.rc.base.speech;

import android.app.Activity;

import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.cyvorio.rc.commons.core.speech.ScoreCallback;
import com.cyvorio.rc.commons.service.SpeechEngineController;

/**
 * Records the pupil's speech and has the speech engine score it, registered as
 * "com.cyvorio.rc.lanvatia". The engine is made by {@link #init}; scores and errors go to the
 * callback given there.
 */
public class LanvatiaRecorder implements SpeechEngineController {

    /**
     * The same five cores as the evaluator creates its engine with.
     */
    private static final CoreType[] CORE_TYPES = {CoreType.en_word_score, CoreType.en_sent_score,
            CoreType.cn_word_score, CoreType.cn_sent_score, CoreType.cn_sent_raw};

    private Activity activity;
    private ScoreCallback callback;
    private Engine engine;
    private RecordState recordState = RecordState.START;

    @Override
    public void init(Activity activity, ScoreCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The engine arrives later through onCompletion, so a startRecord right after init is
        // ignored.
        start();
    }

    /** Makes the engine unless there is a working one. */
    @Override
    public void start() {
        // Without an activity there is no context to create with; a valid engine is kept rather
        // than replaced.
        if (activity == null || (engine != null && engine.isValid())) {
            return;
        }
        CoreService.getInstance().initCore(activity, new CoreCreateParam(true, CORE_TYPES, false, null),
                new OnCreateProcessListener() {
                    @Override
                    public void onCompletion(int code, Engine created) {
                        engine = created;
                    }

                    @Override
                    public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                        // A failed creation reaches the same onScoreError as a failed recording,
                        // and the engine stays null.
                        if (callback != null) {
                            callback.onScoreError(code, errorMsg);
                        }
                    }
                });
    }

    @Override
    public void startRecord(CoreType coreType, CoreLaunchParam launchParam) {
        // A null engine (still being created, failed or stopped) turns the request into a no-op,
        // and no callback fires.
        if (engine == null) {
            return;
        }
        CoreService.getInstance().recordStart(activity, engine, launchParam, new OnLaunchProcessListener() {
            @Override
            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                // An error resets the state to START, the value a new controller begins with.
                recordState = RecordState.START;
                if (callback != null) {
                    callback.onScoreError(code, errorMsg);
                }
            }

            @Override
            public void onRealTimeVolume(double volume) {
                if (callback != null) {
                    callback.onVolumeChanged(volume);
                }
            }

            @Override
            public void onBeforeLaunch(long duration) {
                recordState = RecordState.RECORDING;
                if (callback != null) {
                    // The engine reports the recording's duration before it starts; the callback
                    // gets it as a time update.
                    callback.onTimeUpdate(duration);
                }
            }

            @Override
            public void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile) {
                recordState = RecordState.RESULT;
                if (callback != null) {
                    callback.onScoreResult(resultCode, jsonResult, recordFile);
                }
            }
        });
    }

    @Override
    public void stopRecord() {
        // Ends the current recording; the score then arrives through onAfterLaunch.
        if (engine != null) {
            CoreService.getInstance().recordStop(engine);
        }
    }

    @Override
    public void setRecordState(RecordState state) {
        // Overrides whatever the launch callbacks last set.
        recordState = state;
    }

    @Override
    public Engine getEngine() {
        // Null before creation completes, after a failed creation and after stop.
        return engine;
    }

    @Override
    public void stop() {
        // start() can create a new engine after this, since the activity and callback are kept.
        if (engine != null) {
            engine.destory();
            engine = null;
        }
    }
}
