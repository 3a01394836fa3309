/*
 * Reads a single top-level needEvaluation int from a reply; isNeedEvaluation is true only when it
 * is 1, so a missing key means false.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class EvaluationFlag extends DataResponse {

    private int needEvaluation;

    public boolean isNeedEvaluation() {
        return needEvaluation == 1;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        needEvaluation = jsonObject.optInt("needEvaluation");
    }
}
