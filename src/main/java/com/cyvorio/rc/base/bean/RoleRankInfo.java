/*
 * Parses a role ranking reply: the current user's entry, the ranked users and the selectable
 * roles. RankUser and the nested RoleInfo read their fields in their constructors; parse locates
 * each object under "data" and skips any list element that is not an object. This nested RoleInfo
 * is separate from the RoleInfo type in the reading level module.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class RoleRankInfo extends DataResponse {

    public static class RankUser extends DataResponse implements Serializable {

        public String headPhoto;

        public String userName;

        public String school;

        /**
         * winTimes is kept as a string, unlike the numeric counters below.
         */
        public String winTimes;

        public int isVip;

        public int studentId;

        public int bookNum;

        public int gradeId;

        public int integral;

        /**
         * Read with optLong, so a missing rank is 0.
         */
        public long rank;

        public RankUser(JSONObject jsonObject) {
            headPhoto = jsonObject.optString("headPhoto");
            userName = jsonObject.optString("userName");
            school = jsonObject.optString("school");
            winTimes = jsonObject.optString("winTimes");
            isVip = jsonObject.optInt("isVip");
            studentId = jsonObject.optInt("studentId");
            bookNum = jsonObject.optInt("bookNum");
            gradeId = jsonObject.optInt("gradeId");
            integral = jsonObject.optInt("integral");
            rank = jsonObject.optLong("rank");
        }
    }

    public static class RoleInfo extends DataResponse implements Serializable {

        public String name;

        public String description;

        public String boyRoleAvatorUrl;

        public String girlRoleAvatorUrl;

        public int maxLevel;

        public int roleId;

        /**
         * Neither constructor sets this flag, so it starts false.
         */
        public boolean isSelected;

        public RoleInfo(JSONObject jsonObject) {
            name = jsonObject.optString("name");
            // The description text comes from the key "decription".
            description = jsonObject.optString("decription");
            boyRoleAvatorUrl = jsonObject.optString("boyRoleAvatorUrl");
            girlRoleAvatorUrl = jsonObject.optString("girlRoleAvatorUrl");
            maxLevel = jsonObject.optInt("maxLevel");
            roleId = jsonObject.optInt("roleId");
        }

        /**
         * Builds a role from just an id and a name; the other text fields stay null and maxLevel
         * stays 0.
         */
        public RoleInfo(int index, String name) {
            this.roleId = index;
            this.name = name;
        }
    }

    public RankUser userInfo;

    /**
     * rankList keeps the array order; each user's position is in its own rank field.
     */
    public List<RankUser> rankList;

    public List<RoleInfo> roleList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson != null) {

            // userInfo is built from "userInfo" and left null when that object is absent.
            JSONObject userInfoObj = dataJson.optJSONObject("userInfo");
            userInfo = userInfoObj != null ? new RankUser(userInfoObj) : null;

            // Both lists are rebuilt on each parse that finds "data", so afterwards they are
            // non-null, possibly empty.
            rankList = new ArrayList<>();
            JSONArray listObj = dataJson.optJSONArray("list");
            if (listObj != null) {
                for (int i = 0; i < listObj.length(); i++) {
                    JSONObject item = listObj.optJSONObject(i);
                    if (item != null) {
                        rankList.add(new RankUser(item));
                    }
                }
            }

            roleList = new ArrayList<>();
            JSONArray roleListObj = dataJson.optJSONArray("roleList");
            if (roleListObj != null) {
                for (int i = 0; i < roleListObj.length(); i++) {
                    JSONObject item = roleListObj.optJSONObject(i);
                    if (item != null) {
                        roleList.add(new RoleInfo(item));
                    }
                }
            }
        }
    }
}
