/*
 * Reads a student's behaviour summary and a page of BehaviourRecord entries, each holding a tag,
 * its score, a time and the teacher. These fields are read from the top-level object passed to
 * parse, not from a nested "data" object. records is set to an empty list before anything else, so
 * it is never null after parse, even when json is null.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class StudentBehaviourScore extends DataResponse {

    public String studentName;
    public List<BehaviourRecord> records;

    // 总总评分
    public int totalScore;

    // 总负评分
    public int negativeScore;

    // 总正评分
    public int positiveScore;

    // 正向率
    public int positiveRate;

    public boolean hasMore;


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        records = new ArrayList<>();
        if (json != null) {
            studentName = json.optString("studentName");
            totalScore = json.optInt("totalScore");
            negativeScore = json.optInt("negativeScore");
            positiveScore = json.optInt("positiveScore");
            positiveRate = json.optInt("positiveRate");
            // optBoolean is true only for a boolean true or the string "true". A numeric 1 gives
            // false.
            hasMore = json.optBoolean("hasMore");

            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Non-object elements are skipped, so the list holds only parsed records.
                    if (object != null) {
                        records.add(new BehaviourRecord(object));
                    }
                }
            }
        }
    }

    public static class BehaviourRecord {
        // 行为ID
        public String behaviourId;

        // 标签名称
        public String tagName;

        // 标签图标
        public String tagIcon;

        // 标签分数
        public int tagScore;

        // 增加时间戳
        public long addTime;

        // 是否全班学生
        public int allStudent;

        // 老师姓名
        public String teacherName;

        public BehaviourRecord(JSONObject json) {
            behaviourId = json.optString("behaviourId");
            tagName = json.optString("tagName");
            tagIcon = json.optString("tagIcon");
            tagScore = json.optInt("tagScore");
            addTime = json.optLong("addTime");
            // allStudent keeps the raw "isAllStudent" integer rather than a boolean.
            allStudent = json.optInt("isAllStudent");
            teacherName = json.optString("teacherName");
        }
    }
}
