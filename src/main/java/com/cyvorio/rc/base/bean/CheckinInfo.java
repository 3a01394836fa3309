/*
 * Parses a check-in calendar from the "checkinList" object: its begin and end values, whether the
 * user has checked in, and one CheckinDay per element of "checkList". Each CheckinDay builds its
 * own CheckinReward list from "rewardList". Null objects and non-object elements are skipped at
 * every level, so once a parent object exists its list is empty rather than null.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class CheckinInfo extends DataResponse implements Serializable {

    public long beginDate;
    public long endDate;
    public boolean checked;
    public List<CheckinDay> checkins;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        if (jsonObj != null) {
            // The payload sits under "checkinList" rather than "data". Without it, checkins stays
            // null and every other field keeps its default.
            JSONObject data = jsonObj.optJSONObject("checkinList");
            if (data != null) {

                beginDate = data.optLong("beginDate");
                endDate = data.optLong("endDate");
                // Only the integer 1 marks the user as checked in; 0 or a missing key gives false.
                checked = data.optInt("checked") == 1;

                checkins = new ArrayList<>();
                JSONArray checkList = data.optJSONArray("checkList");
                // The length check only skips the loop. checkins is already an empty list when the
                // array is missing or empty.
                if (checkList != null && checkList.length() > 0) {
                    for (int i = 0; i < checkList.length(); i++) {
                        JSONObject checkObj = checkList.optJSONObject(i);
                        if (checkObj != null) {
                            CheckinDay day = new CheckinDay(checkObj);
                            checkins.add(day);
                        }
                    }
                }
            }
        }
    }

    public static class CheckinDay implements Serializable {
        public int day;
        public int active;
        public boolean doubleRewards;
        public boolean today;
        public List<CheckinReward> rewards;

        /**
         * A null object leaves rewards null. Otherwise rewards is a list, empty when "rewardList"
         * is absent.
         */
        public CheckinDay(JSONObject obj) {
            if (obj != null) {
                day = obj.optInt("day");
                active = obj.optInt("active");
                doubleRewards = obj.optInt("doubleRewards") == 1;
                // today comes from the "isToday" key, where 1 means true.
                today = obj.optInt("isToday") == 1;
                rewards = new ArrayList<>();
                JSONArray rewardList = obj.optJSONArray("rewardList");
                if (rewardList != null && rewardList.length() > 0) {
                    for (int i = 0; i < rewardList.length(); i++) {
                        JSONObject rewardObj = rewardList.optJSONObject(i);
                        if (rewardObj != null) {
                            CheckinReward reward = new CheckinReward(rewardObj);
                            rewards.add(reward);
                        }
                    }
                }
            }
        }
    }

    public static class CheckinReward implements Serializable {
        public int rewardType;
        public int rewardCount;

        public CheckinReward(JSONObject obj) {
            if (obj != null) {
                rewardType = obj.optInt("rewardType");
                rewardCount = obj.optInt("rewardCount");
            }
        }
    }
}
