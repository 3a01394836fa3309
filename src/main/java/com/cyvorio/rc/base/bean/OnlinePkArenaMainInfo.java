/*
 * Reads the arena's home reply. After the base response has parsed its part, parse builds the
 * pupil's UserInfo from data.userInfo and a GradeInfo for each object in data.gradeInfoList. Each
 * nested class copies its fields from one JSON object, with missing keys becoming "", 0 or false.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arena's home: the pupil's standing and the grades that can be played.
 */
public class OnlinePkArenaMainInfo extends DataResponse implements Serializable {
    public UserInfo userInfo;
    public ArrayList<GradeInfo> gradeInfoList;

    /**
     * The pupil's arena standing and flags, all read directly from the userInfo object.
     */
    public static class UserInfo implements Serializable {
        public int grade;
        public int cups;
        public int shields;
        public boolean vip;
        public boolean hasUnfinishedPk;
        public boolean isNewPlayer;
        public int remainingTime;
        public boolean newPlayerRightValid;
        public int newPlayerRightDays;

        public UserInfo() {
        }

        public UserInfo(JSONObject json) {
            grade = json.optInt("grade");
            cups = json.optInt("cups");
            shields = json.optInt("shields");
            // optBoolean gives false for a missing key, so an absent flag reads as not VIP, no
            // unfinished PK and not new.
            vip = json.optBoolean("vip");
            hasUnfinishedPk = json.optBoolean("hasUnfinishedPk");
            isNewPlayer = json.optBoolean("isNewPlayer");
            remainingTime = json.optInt("remainingTime");
            newPlayerRightValid = json.optBoolean("newPlayerRightValid");
            newPlayerRightDays = json.optInt("newPlayerRightDays");
        }
    }

    public static class GradeInfo implements Serializable {
        public String gradeName;
        public String levelName;
        public String title;
        public String description;
        /**
         * Kept as text here, unlike UserInfo.cups, which is read as an int.
         */
        public String cups;
        public String iconUrl;

        public GradeInfo() {
        }

        public GradeInfo(JSONObject json) {
            gradeName = json.optString("gradeName");
            levelName = json.optString("levelName");
            title = json.optString("title");
            description = json.optString("description");
            cups = json.optString("cups");
            iconUrl = json.optString("iconUrl");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject userInfoObject = data.optJSONObject("userInfo");
        // Without a userInfo object the field keeps its earlier value, which is null on a fresh
        // result.
        if (userInfoObject != null) {
            userInfo = new UserInfo(userInfoObject);
        }
        JSONArray gradeInfoListArray = data.optJSONArray("gradeInfoList");
        // Always a new list once "data" exists, empty when gradeInfoList is absent.
        gradeInfoList = new ArrayList<GradeInfo>();
        if (gradeInfoListArray != null) {
            for (int i = 0; i < gradeInfoListArray.length(); i++) {
                JSONObject item = gradeInfoListArray.optJSONObject(i);
                // Non-object entries are skipped.
                if (item != null) {
                    gradeInfoList.add(new GradeInfo(item));
                }
            }
        }
    }
}
