/*
 * Parses a student's achievement page: profile text from "studentInfo", common achievement counts,
 * totals, per-role level info and role achievements. RoleLevelInfo picks a boy or girl level image
 * by the signed-in user's sex, read through AppUtils.getUserInfo() at parse time. The two lists
 * are created with the object, and parse appends to them.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.util.AppUtils;

public class StudentAchieveInfo extends DataResponse implements Serializable {

    public static class RoleLevelInfo extends DataResponse implements Serializable {

        public String roleId;

        public String levelName;

        public String levelImgUrl;

        public int level;

        public int maxLevel;

        public RoleLevelInfo(JSONObject jsonObject) {
            roleId = jsonObject.optString("roleId");
            levelName = jsonObject.optString("levelName");
            // Only the exact string "2" selects the boy image; any other value, including null,
            // selects the girl image.
            if (TextUtils.equals(AppUtils.getUserInfo().sex, "2")) {
                levelImgUrl = jsonObject.optString("boyLevelImgUrl");
            } else {
                levelImgUrl = jsonObject.optString("girlLevelImgUrl");
            }
            level = jsonObject.optInt("level");
            maxLevel = jsonObject.optInt("maxLevel");
        }
    }

    public static class AchieveInfo extends DataResponse implements Serializable {

        public String achieveId;

        public String name;

        public String achieveImg;

        /**
         * Builds an empty achievement whose fields stay null until set directly.
         */
        public AchieveInfo() {

        }

        public AchieveInfo(JSONObject jsonObject) {
            achieveId = jsonObject.optString("achieveId");
            name = jsonObject.optString("name");
            achieveImg = jsonObject.optString("achieveImg");
        }
    }

    public String userName;

    public String cityName;

    public String school;

    public String headPhoto;

    public int haveAchieveCount;

    public int allAchieveCount;

    /**
     * Holds one "num" string per "commonAchieve" element, at the same index; it stays null when
     * the array is absent.
     */
    public String[] commonAchieveNums;

    /**
     * Created here, not in parse, so parsing twice into one object appends a second copy of each
     * role.
     */
    public List<RoleLevelInfo> roleList = new ArrayList<>();

    /**
     * The same append rule as roleList applies here.
     */
    public List<AchieveInfo> roleAchieveList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        JSONObject userInfoObj = dataObj.optJSONObject("studentInfo");
        if (userInfoObj != null) {
            userName = userInfoObj.optString("userName");
            cityName = userInfoObj.optString("cityName");
            school = userInfoObj.optString("school");
            headPhoto = userInfoObj.optString("headPhoto");
        }

        JSONArray commAchieveObj = dataObj.optJSONArray("commonAchieve");
        if (commAchieveObj != null) {
            // Sizing the array from the JSON length keeps the indexes aligned; for example three
            // elements fill commonAchieveNums[0] to [2].
            commonAchieveNums = new String[commAchieveObj.length()];
            for (int i = 0; i < commAchieveObj.length(); i++) {
                JSONObject commonAchieveOjb = commAchieveObj.optJSONObject(i);
                commonAchieveNums[i] = commonAchieveOjb.optString("num");
            }
        }
        haveAchieveCount = dataObj.optInt("haveAchieveCount");
        allAchieveCount = dataObj.optInt("allAchieveCount");
        JSONArray roleListObj = dataObj.optJSONArray("roleList");
        if (roleListObj != null) {
            for (int i = 0; i < roleListObj.length(); i++) {
                JSONObject roleItemObj = roleListObj.optJSONObject(i);
                // Roles keep the JSON array order.
                roleList.add(new RoleLevelInfo(roleItemObj));
            }
        }

        JSONArray roleAchieveObj = dataObj.optJSONArray("roleAchieve");
        if (roleAchieveObj != null) {
            for (int i = 0; i < roleAchieveObj.length(); i++) {
                JSONObject roleAchieveItemObj = roleAchieveObj.optJSONObject(i);
                roleAchieveList.add(new AchieveInfo(roleAchieveItemObj));
            }
        }

    }
}
