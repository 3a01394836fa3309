/*
 * Wraps the speech engine's core service to score a text read aloud and to replay the last
 * recording. init(Context) creates the engine asynchronously, and startEvaluate refuses until it
 * has arrived. A launch's callbacks turn the engine's JSON into a VoxResult for the listener.
 * stopEvaluate ends a recording so its result comes; cancelEvaluate ends it and drops what
 * follows. The evaluating, cancelled and replaying flags are shared between these calls and the
 * engine callbacks, and stop destroys the engine so that a later init makes a new one.
 */
package com.cyvorio.rc.base.speech;

import android.content.Context;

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
import com.lanvatia.media.OnReplayListener;
import com.cyvorio.rc.commons.core.scoring.RecordListener;
import com.cyvorio.rc.commons.core.scoring.ScoreParser;
import com.cyvorio.rc.commons.core.scoring.SpeechEvaluator;
import com.cyvorio.rc.commons.core.scoring.VoiceCallback;
import com.cyvorio.rc.commons.core.scoring.VoxResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scores a pupil reading a text aloud, registered as "vox_eval_srv". A result reaches the
 * listener with the flag false and the score; an error with the flag true and the message.
 * As its callers read it, isEvaluating tells that it can record and isReady that a replay runs.
 */
public class LanvatiaEvaluator implements SpeechEvaluator {

    /**
     * The cores the engine is created with; coreType only ever returns one of these five.
     */
    private static final CoreType[] CORE_TYPES = {CoreType.en_word_score, CoreType.en_sent_score,
            CoreType.cn_word_score, CoreType.cn_sent_score, CoreType.cn_sent_raw};

    private Engine engine;
    private boolean evaluating;
    private boolean cancelled;
    private boolean replaying;

    @Override
    public void init(Context context) {
        // Repeated init calls keep a working engine rather than creating another.
        if (engine != null && engine.isValid()) {
            return;
        }
        CoreService.getInstance().initCore(context, new CoreCreateParam(true, CORE_TYPES, false, null),
                new OnCreateProcessListener() {
                    @Override
                    public void onCompletion(int code, Engine created) {
                        // The engine exists only from here, after init has returned; a failed
                        // creation leaves it null, so startEvaluate keeps refusing.
                        engine = created;
                    }

                    @Override
                    public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                    }
                });
    }

    /** Replays the last recording; an error reaches the callback's onProgress, the end its onFinish. */
    @Override
    public void init(Context context, final VoiceCallback callback) {
        // Set before the replay starts so isReady is true at once; only onAfterReplay clears it.
        replaying = true;
        callback.onPrepare();
        CoreService.getInstance().replayStart(context, new OnReplayListener() {
            @Override
            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                callback.onProgress(code);
            }

            @Override
            public void onBeforeReplay(long duration) {
            }

            @Override
            public void onAfterReplay(int resultCode) {
                replaying = false;
                callback.onFinish();
            }
        });
    }

    /**
     * cn_word_score, cn_pho_score and any other type fall to the default cn_word_score core.
     */
    private static CoreType coreType(EvalType type) {
        switch (type) {
            case en_word_score:
                return CoreType.en_word_score;
            case en_sent_score:
                return CoreType.en_sent_score;
            case cn_sent_score:
                return CoreType.cn_sent_score;
            case cn_sent_raw:
                return CoreType.cn_sent_raw;
            default:
                return CoreType.cn_word_score;
        }
    }

    @Override
    public void startEvaluate(Context context, final EvalType evalType, final String text, final RecordListener listener) {
        // Until a valid engine exists the listener gets code -1 with the error flag, and nothing
        // is recorded.
        if (!isEvaluating()) {
            if (listener != null) {
                listener.onResult(-1, true, "评测引擎没有准备好", null);
            }
            return;
        }
        evaluating = true;
        // Cleared on each start so that cancelling an earlier evaluation does not silence this
        // one.
        cancelled = false;
        // The third argument is true only for cn_pho_score, which otherwise runs on the
        // cn_word_score core.
        CoreLaunchParam param = new CoreLaunchParam(true, coreType(evalType), evalType == EvalType.cn_pho_score, text, false);
        CoreService.getInstance().recordStart(context, engine, param, new OnLaunchProcessListener() {
            @Override
            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                evaluating = false;
                if (listener != null && !cancelled) {
                    listener.onResult(code, true, errorMsg == null ? "" : String.valueOf(errorMsg), null);
                }
            }

            @Override
            public void onRealTimeVolume(double volume) {
                // the keyboard takes onVolume as a failure
            }

            @Override
            public void onBeforeLaunch(long duration) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile) {
                // Cleared before the listener checks, so once the engine has answered stopEvaluate
                // has nothing to stop, even for a cancelled run.
                evaluating = false;
                if (listener == null || cancelled) {
                    return;
                }
                VoxResult vox = new VoxResult();
                try {
                    JSONObject json = new JSONObject(jsonResult.getJsonText());
                    JSONObject result = json.optJSONObject("result");
                    vox.audioUrl = json.optString("audioUrl");
                    // Without a "result" object the listener still gets a success, with only
                    // audioUrl taken from the JSON.
                    if (result != null) {
                        vox.overall = result.optInt("overall");
                        // Word-level types are scored against the text that was read; sentence
                        // types from the result alone.
                        if (evalType == EvalType.cn_word_score || evalType == EvalType.cn_pho_score
                                || evalType == EvalType.en_word_score) {
                            ScoreParser.parseScoreWithText(text, result, vox);
                        } else {
                            ScoreParser.parseScore(result, vox);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON reaches the listener as an error carrying the
                    // parser's message.
                    listener.onResult(resultCode, true, e.getMessage(), null);
                    return;
                }
                listener.onResult(resultCode, false, "", vox);
            }
        });
    }

    @Override
    public boolean isEvaluating() {
        return engine != null && engine.isValid();
    }

    @Override
    public void stopEvaluate() {
        // Only a recording still in flight is stopped; its result then arrives through
        // onAfterLaunch.
        if (engine != null && evaluating) {
            CoreService.getInstance().recordStop(engine);
        }
    }

    @Override
    public void cancelEvaluate() {
        // Set before stopping so the launch callbacks drop whatever result or error the stop
        // brings; evaluating is cleared only afterwards because stopEvaluate tests it.
        cancelled = true;
        stopEvaluate();
        evaluating = false;
        if (replaying) {
            CoreService.getInstance().replayStop();
        }
    }

    @Override
    public boolean isReady() {
        return replaying;
    }

    @Override
    public void stop() {
        // After this isEvaluating is false, and a later init(Context) creates a fresh engine.
        if (engine != null) {
            engine.destory();
            engine = null;
        }
    }
}
