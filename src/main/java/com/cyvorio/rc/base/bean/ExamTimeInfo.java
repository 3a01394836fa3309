/*
 * Reads an exam's start time as text and its duration as an int from "data"; a missing "data"
 * leaves both at their previous values.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class ExamTimeInfo extends DataResponse {

    public String examTime;
    public int examDuration;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            examTime = dataObject.optString("examTime");
            examDuration = dataObject.optInt("examDuration");
        }
    }
}
