/*
 * Parses a class PK detail reply: result and award, end time, two win/lose/draw records from
 * "records" and "pkRecords", the paired per-student match rows, and two lists of students who did
 * not take part. parse first replaces all three lists with empty ones, so after a parse they are
 * never null, then fills them from the "data" object, skipping array entries that are not objects.
 * PkPlayer holds one row pairing a student with an opponent in its pk-prefixed fields; StudentItem
 * holds one unpaired student.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkDetail extends DataResponse {
    public int winCount;
    public int loseCount;
    public int drawCount;
    public int pkWinCount;
    public int pkLoseCount;
    public int pkDrawCount;
    /**
     * Stays 5 unless "data" contains the key; has() is used so a 0 in the reply still replaces the
     * default, which optInt's own fallback could not tell apart from a missing key.
     */
    public int classCoins = 5;
    public long endTime;
    public List<PkPlayer> pkList;
    public List<StudentItem> studentList;
    public List<StudentItem> pkStudentList;
    public int pkResult;
    public String pkAward;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        pkList = new ArrayList<>();
        studentList = new ArrayList<>();
        pkStudentList = new ArrayList<>();

        JSONObject jsonData = jsonObject.optJSONObject("data");
        pkResult = jsonData.optInt("pkResult");
        pkAward = jsonData.optString("pkAward");
        endTime = jsonData.optLong("endTime");
        if (jsonData.has("classCoins")) {
            classCoins = jsonData.optInt("classCoins");
        }

        // Both record objects share the win/lose/draw layout; a missing one leaves its three
        // counts at 0.
        JSONObject recordObject = jsonData.optJSONObject("records");
        if (recordObject != null) {
            winCount = recordObject.optInt("win");
            loseCount = recordObject.optInt("lose");
            drawCount = recordObject.optInt("draw");
        }

        recordObject = jsonData.optJSONObject("pkRecords");
        if (recordObject != null) {
            pkWinCount = recordObject.optInt("win");
            pkLoseCount = recordObject.optInt("lose");
            pkDrawCount = recordObject.optInt("draw");
        }

        // recordObject is reused as the loop variable for each array, and entries that are not
        // objects are skipped rather than added.
        JSONArray jsonArray = jsonData.optJSONArray("pkList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                recordObject = jsonArray.optJSONObject(i);
                if (recordObject == null) {
                    continue;
                }
                pkList.add(new PkPlayer(recordObject));
            }
        }
        // Both student lists sit under "notInvolved"; without it they stay empty, not null.
        JSONObject notInvolved = jsonData.optJSONObject("notInvolved");
        if (notInvolved != null) {
            jsonArray = notInvolved.optJSONArray("studentList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    recordObject = jsonArray.optJSONObject(i);
                    if (recordObject == null) {
                        continue;
                    }
                    studentList.add(new StudentItem(recordObject));
                }
            }
            jsonArray = notInvolved.optJSONArray("pkStudentList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    recordObject = jsonArray.optJSONObject(i);
                    if (recordObject == null) {
                        continue;
                    }
                    pkStudentList.add(new StudentItem(recordObject));
                }
            }
        }
    }

    /**
     * One match row: the plain fields describe one student and the pk-prefixed fields the paired
     * opponent, read by the same rules.
     */
    public static class PkPlayer implements Serializable {
        public String index;
        public int pkResult;
        public int homeworkId;
        public int vipType;
        public String studentId;
        public String studentName;
        public boolean isVip;
        public String headPhoto;
        public String headPhotoFrame;
        public float rightRate;
        public long spendTime;
        public int coins;
        public int score;
        public String pkStudentId;
        public String pkStudentName;
        public boolean pkIsVip;
        public int pkVipType;
        public String pkHeadPhoto;
        public String pkHeadPhotoFrame;
        public float pkRightRate;
        public long pkSpendTime;
        public int pkCoins;
        public int pkScore;
        public boolean isOver = false;
        public String upperLimit;

        public PkPlayer(JSONObject jsonObject) {
            index = jsonObject.optString("index");
            pkResult = jsonObject.optInt("pkResult");
            homeworkId = jsonObject.optInt("homeworkId");
            vipType = jsonObject.optInt("vipType");
            studentId = jsonObject.optString("studentId");
            studentName = jsonObject.optString("studentName");
            // The vip flags are true only for 1, so 2 gives false, while isOver is true for any
            // non-zero value.
            isVip = jsonObject.optInt("isVip") == 1;
            headPhoto = jsonObject.optString("headPhoto");
            headPhotoFrame = jsonObject.optString("headPhotoFrame");
            // optDouble gives NaN for a missing or non-numeric rate, so rightRate and pkRightRate
            // are NaN after the float cast in that case.
            rightRate = (float) jsonObject.optDouble("rightRate");
            spendTime = jsonObject.optLong("spendTime");
            coins = jsonObject.optInt("coins");
            score = jsonObject.optInt("score");

            pkStudentId = jsonObject.optString("pkStudentId");
            pkStudentName = jsonObject.optString("pkStudentName");
            pkIsVip = jsonObject.optInt("pkIsVip") == 1;
            pkVipType = jsonObject.optInt("pkVipType");
            pkHeadPhoto = jsonObject.optString("pkHeadPhoto");
            pkHeadPhotoFrame = jsonObject.optString("pkHeadPhotoFrame");
            pkRightRate = (float) jsonObject.optDouble("pkRightRate");
            pkSpendTime = jsonObject.optLong("pkSpendTime");
            pkCoins = jsonObject.optInt("pkCoins");
            pkScore = jsonObject.optInt("pkScore");

            isOver = jsonObject.optInt("isOver") != 0;
            upperLimit = jsonObject.optString("upperLimit");
        }
    }

    /**
     * A student outside the matches, with the same vip rule as PkPlayer; the constructor needs a
     * non-null object.
     */
    public static class StudentItem implements Serializable {
        public String studentId;
        public String studentName;
        public String headPhoto;
        public String headPhotoFrame;
        public boolean isVip;
        public int vipType;

        public StudentItem(JSONObject jsonObject) {
            studentId = jsonObject.optString("studentId");
            studentName = jsonObject.optString("studentName");
            headPhoto = jsonObject.optString("headPhoto");
            headPhotoFrame = jsonObject.optString("headPhotoFrame");
            isVip = jsonObject.optInt("isVip") == 1;
            vipType = jsonObject.optInt("vipType");
        }
    }
}
