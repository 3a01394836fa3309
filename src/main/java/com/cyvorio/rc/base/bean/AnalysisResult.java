/*
 * Turns a response's "analysis" array into a list of strings, after the inherited DataResponse
 * parse has run.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalysisResult extends DataResponse {

    //分析
    public List<String> analysis;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json.has("analysis")) {
            JSONArray analysisArray = json.optJSONArray("analysis");
            // analysis stays null when the key is absent or not an array; an empty array gives an
            // empty list instead, so callers can tell the two apart.
            if (analysisArray != null) {
                analysis = new ArrayList<String>();
                for (int i = 0; i < analysisArray.length(); i++) {
                    analysis.add(analysisArray.optString(i));
                }
            }
        }
    }

}
