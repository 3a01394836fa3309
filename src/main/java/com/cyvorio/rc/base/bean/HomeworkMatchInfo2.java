/*
 * Reads a homework match's title, question count, homework id and three time values from "data".
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class HomeworkMatchInfo2 extends DataResponse {

    public String matchTitle;

    public long totalTime;

    public int questionCount;

    public long pubTime;

    public long leftTime;

    public String homeworkId;

    /**
     * Expects "data" to be an object. The three times are read as long and homeworkId as text.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        matchTitle = dataObject.optString("matchTitle");
        totalTime = dataObject.optLong("totalTime");
        questionCount = dataObject.optInt("questionCount");
        pubTime = dataObject.optLong("pubTime");
        leftTime = dataObject.optLong("leftTime");
        homeworkId = dataObject.optString("homeworkId");
    }
}
