/*
 * Parses an achievements response into two collections: a flat list of counted common
 * achievements, and a list of role-achievement groups in which each inner list mirrors one inner
 * JSON array. parse fills both lists only when the response carries a "data" object. Otherwise
 * both fields stay null, so readers must check for null as well as for empty. Each nested class
 * reads its own fields from one JSON object in its constructor, and missing keys fall back to the
 * optInt and optString defaults.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementData extends DataResponse implements Serializable {

    public List<CommonAchieve> commonAchieves;
    public List<List<RoleAchieve>> roleAchieves;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            // Both lists are built fresh on every parse call, so a second parse replaces earlier
            // results instead of appending to them.
            commonAchieves = new ArrayList<>();
            // commonAchieve may be absent, for example for a user with none yet; the list then
            // stays empty.
            JSONArray commonArray = dataObject.optJSONArray("commonAchieve");
            for (int i = 0; commonArray != null && i < commonArray.length(); i++) {
                JSONObject object = commonArray.optJSONObject(i);
                CommonAchieve achieve = new CommonAchieve(object);
                commonAchieves.add(achieve);

            }


            // roleAchieve is an array of arrays, so roleAchieves.get(i).get(j) corresponds to
            // roleAchieve[i][j] in the response.
            roleAchieves = new ArrayList<>();
            JSONArray roleAchieveArray = dataObject.optJSONArray("roleAchieve");
            if (roleAchieveArray != null) {
                for (int i = 0; i < roleAchieveArray.length(); i++) {
                    JSONArray array = roleAchieveArray.optJSONArray(i);
                    // A group list is created for every outer element, even an empty one, so group
                    // indices stay aligned with the outer JSON array.
                    List<RoleAchieve> roleAchieves2 = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject roleObject = array.optJSONObject(j);

                        RoleAchieve roleAchieve = new RoleAchieve(roleObject);
                        roleAchieves2.add(roleAchieve);
                    }
                    roleAchieves.add(roleAchieves2);


                }

            }

        }

    }

    /**
     * Holds a count and a type code; a missing key yields 0.
     */
    public static class CommonAchieve extends DataResponse implements Serializable {
        public int num;
        public int type;

        public CommonAchieve(JSONObject jsonObject) {
            num = jsonObject.optInt("num");
            type = jsonObject.optInt("type");
        }
    }

    public static class RoleAchieve extends DataResponse implements Serializable {
        public int achieveId;
        public int groupId;
        public int status;
        public int bookNum;
        public int finishBookNum;
        public String groupName;
        public String groupImg;
        public String achieveImg;
        public String disabledAchieveImg;
        public String name;

        /**
         * Copies the fields one to one; missing numeric keys give 0 and missing text keys give the
         * optString default.
         */
        public RoleAchieve(JSONObject jsonObject) {
            achieveId = jsonObject.optInt("achieveId");
            groupId = jsonObject.optInt("groupId");
            status = jsonObject.optInt("status");
            bookNum = jsonObject.optInt("bookNum");
            finishBookNum = jsonObject.optInt("finishBookNum");
            groupName = jsonObject.optString("groupName");
            groupImg = jsonObject.optString("groupImg");
            achieveImg = jsonObject.optString("achieveImg");
            disabledAchieveImg = jsonObject.optString("disabledAchieveImg");
            name = jsonObject.optString("name");
        }

    }
}
