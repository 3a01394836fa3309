/*
 * Reads an exam countdown response: timing values and two display flags from "data", plus the
 * details of one exam wrapped in ExamContent. parse does not call the base parse, and it ignores
 * input without a "data" key, leaving all fields untouched.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class ExamCountdownInfo extends DataResponse {
    /**
     * Replaced with a new ExamContent each time "data" is an object, so it is non-null after such
     * a parse even when "content" is absent.
     */
    public ExamContent content;

    public int lastDuration;

    public int closeDuration;

    //是否显示
    public boolean isShow;

    //是否可关闭
    public boolean isClose;

    @Override
    public void parse(JSONObject jsonData) {
        if (jsonData != null && jsonData.has("data")) {
            JSONObject jsonObject = jsonData.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            // ExamContent tolerates a null object; a "data" value that is not an object makes
            // jsonObject null and every field keeps its previous value.
            content = new ExamContent(jsonObject.optJSONObject("content"));
            lastDuration=jsonObject.optInt("lastDuration");
            closeDuration=jsonObject.optInt("closeDuration");
            // optBoolean gives false for missing keys, so both flags default to not shown and not
            // closable.
            isShow=jsonObject.optBoolean("isShow");
            isClose=jsonObject.optBoolean("isClose");
        }
    }

    /**
     * Non-static inner class, so it can only be created through an ExamCountdownInfo instance,
     * which is how parse creates it.
     */
    public class ExamContent {

        public int examOverLeftTime;
        public String examTitle;
        public int examDuration;
        public int examStatus;
        public long examTime;
        public int isResit;
        public long finishTime;
        public int questionNum;
        public int examId;
        public int subject;
        public int grade;


        public ExamContent(JSONObject jsonObject) {
            if (jsonObject != null) {
                examOverLeftTime = jsonObject.optInt("examOverLeftTime");
                examTitle = jsonObject.optString("examTitle");
                examDuration = jsonObject.optInt("examDuration");
                examStatus = jsonObject.optInt("examStatus");
                // examTime and finishTime are read as long, while the durations stay int.
                examTime = jsonObject.optLong("examTime");
                isResit = jsonObject.optInt("isResit");
                finishTime = jsonObject.optLong("finishTime");
                questionNum=jsonObject.optInt("questionNum");
                examId=jsonObject.optInt("examId");
                subject=jsonObject.optInt("subject");
                grade=jsonObject.optInt("grade");
                // hasAnswer is declared after the constructor but has no initializer, so it keeps
                // the value assigned here.
                hasAnswer = jsonObject.optBoolean("hasAnswer");
            }
        }

        public boolean hasAnswer;
    }
}
