/*
 * Parses a PK history reply from its "data" object: total and winning counts, past PK entries and
 * an optional president record. Nothing is set when "data" is missing; pkList stays null unless
 * "pkList" is an array, and non-object entries in it are skipped. president is created whenever
 * the key exists, even with a JSON null value, in which case PresidentInfo keeps its default
 * fields. Each PkHistoryItem holds both classes of one PK plus notice and rank fields read from
 * the same entry.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkHistory extends DataResponse {
    public int pkCount;
    public int pkWinCount;
    public List<PkHistoryItem> pkList;
    public PresidentInfo president;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData != null) {
            pkCount = jsonData.optInt("pkCount");
            pkWinCount = jsonData.optInt("pkWinCount");
            JSONArray jsonArray = jsonData.optJSONArray("pkList");
            JSONObject recordObject;
            if (jsonArray != null) {
                pkList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    recordObject = jsonArray.optJSONObject(i);
                    if (recordObject == null) {
                        continue;
                    }
                    pkList.add(new PkHistoryItem(recordObject));
                }
            }
            if (jsonData.has("president")) {
                // optJSONObject returns null for a null or non-object value, which the
                // PresidentInfo constructor accepts.
                president = new PresidentInfo(jsonData.optJSONObject("president"));
            }
        }
    }

    /**
     * The no-arg constructor gives an empty record; isVip is true only when the reply sends 1.
     */
    public static final class PresidentInfo implements Serializable {
        public String name;
        public String headPhoto;
        public String headPhotoFrame;
        public int vipType;
        public boolean isVip;

        public PresidentInfo() {
        }

        public PresidentInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                name = jsonObject.optString("name");
                headPhoto = jsonObject.optString("headPhoto");
                headPhotoFrame = jsonObject.optString("headPhotoFrame");
                vipType = jsonObject.optInt("vipType");
                isVip = jsonObject.optInt("isVip") == 1;
            }
        }
    }

    public static class PkHistoryItem implements Serializable {
        public int pkId;
        public long pkTime;
        public int pkResult;
        public String classId;
        public String className;
        public String schoolName;
        public String headPhoto;
        public String pkClassId;
        public String pkClassName;
        public String pkSchoolName;
        public String pkHeadPhoto;

        public PkHistoryItem() {
        }

        /**
         * Needs a non-null object; missing keys give 0 for numbers and "" for strings.
         */
        public PkHistoryItem(JSONObject jsonObject) {
            pkId = jsonObject.optInt("pkId");
            pkTime = jsonObject.optLong("pkTime");
            pkResult = jsonObject.optInt("pkResult");

            classId = jsonObject.optString("classId");
            className = jsonObject.optString("className");
            schoolName = jsonObject.optString("schoolName");
            headPhoto = jsonObject.optString("headPhoto");

            pkClassId = jsonObject.optString("pkClassId");
            pkClassName = jsonObject.optString("pkClassName");
            pkSchoolName = jsonObject.optString("pkSchoolName");
            pkHeadPhoto = jsonObject.optString("pkHeadPhoto");
            // The notice and rank fields come from the same entry as the PK fields; their
            // declarations follow the constructor.
            noticeId = jsonObject.optString("noticeId");
            type = jsonObject.optInt("type");
            studentId = jsonObject.optString("studentId");
            school = jsonObject.optString("school");
            userName = jsonObject.optString("userName");
            rank = jsonObject.optInt("rank");
            teacherName = jsonObject.optString("teacherName");
            totalTimes = jsonObject.optInt("totalTimes");
        }

        public String noticeId;
        /** -1 for a class still to be challenged, whose partners are chosen first. */
        public int type;
        public String studentId;
        public String school;
        public String userName;
        public int rank;
        public String teacherName;
        public int totalTimes;
    }
}
