/*
 * Reads a class ranking from "data": whether the user is in a class, the user's own RankUser entry
 * and a RankUser list for the class. The same six keys are copied for the single user and for each
 * list element, so the two copy blocks must change together when a field is added. inClass and vip
 * are true only for the integer 1.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ClassRank extends DataResponse implements Serializable {

    public boolean inClass;
    public RankUser user;
    public List<RankUser> list;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        if (jsonObj != null) {
            JSONObject data = jsonObj.optJSONObject("data");
            if (data != null) {
                inClass = data.optInt("inClass") == 1;
                JSONObject userObj = data.optJSONObject("user");
                // user stays null when "user" is absent or not an object.
                if (userObj != null) {
                    user = new RankUser();
                    user.rank = userObj.optString("rank");
                    user.headPhoto = userObj.optString("headPhoto");
                    user.userName = userObj.optString("userName");
                    user.level = userObj.optString("level");
                    user.vip = userObj.optInt("isVip") == 1;
                    user.cups = userObj.optString("cups");
                }

                JSONArray listArr = data.optJSONArray("list");
                // list stays null, not empty, when "list" is missing or has no elements, so
                // callers must check for null.
                if (listArr != null && listArr.length() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < listArr.length(); i++) {
                        JSONObject listObj = listArr.optJSONObject(i);
                        RankUser item = new RankUser();
                        // rank, level and cups are kept as strings, so a numeric rank 3 is stored
                        // as "3".
                        item.rank = listObj.optString("rank");
                        item.headPhoto = listObj.optString("headPhoto");
                        item.userName = listObj.optString("userName");
                        item.level = listObj.optString("level");
                        item.vip = listObj.optInt("isVip") == 1;
                        item.cups = listObj.optString("cups");
                        list.add(item);
                    }
                }
            }
        }
    }

    public static class RankUser implements Serializable {
        public String rank;
        public String headPhoto;
        public String userName;
        public String level;
        public boolean vip;
        public String cups;
    }
}
