/*
 * Speech scoring engine contract: initialise it with a context and an optional VoiceCallback,
 * start an evaluation of a text for an EvalType, then stop or cancel it.
 */
package com.cyvorio.rc.commons.core.scoring;

import android.content.Context;

import com.solsabex.framework.service.Stoppable;

public interface SpeechEvaluator extends Stoppable {
    /**
     * When held in VoxResult.evalType, cn_word_score changes how ScoreParser reads details.
     */
    public enum EvalType {
        en_word_score, en_sent_score, cn_word_score, cn_sent_score,
        cn_pho_score, cn_sent_raw
    }
    public void init(final Context context);
    public void init(final Context context, final VoiceCallback callback);

    public void startEvaluate(Context context, EvalType evalType, String text, RecordListener listener);

    public boolean isEvaluating();
    public void stopEvaluate();
    public void cancelEvaluate();

    public boolean isReady();
}
