/*
 * Serializable scoring result; ScoreParser fills colorNote, appraise, overall and phoneDetails
 * from the engine JSON.
 */
package com.cyvorio.rc.commons.core.scoring;

import com.solsabex.framework.http.NameValuePair;

import java.io.Serializable;
import java.util.List;

public class VoxResult implements Serializable {
    public String audioUrl;
    public String result;
    public int overall;
    public String colorNote;
    /**
     * Holds "overall,percent,fluency" as built by parseFluency.
     */
    public String appraise;
    public int scoreType;//计分方式，2-按区间标记
    public SpeechEvaluator.EvalType evalType;
    /**
     * Pairs of phone text and score, both as strings.
     */
    public List<NameValuePair> phoneDetails;

    @Override
    public String toString() {
        // Leaves out scoreType, evalType and phoneDetails.
        return "VoxResult{" +
                "audioUrl='" + audioUrl + '\'' +
                ", result=" + result +
                ", overall=" + overall +
                ", colorNote=" + colorNote +
                ", appraise=" + appraise +
                '}';
    }
}
