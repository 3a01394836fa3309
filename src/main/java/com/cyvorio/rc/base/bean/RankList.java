/*
 * Turns a "data" array into RankItem entries holding cups, integral, photo, level name and grade
 * name, all as strings. items stays null when the array is missing or empty, so callers must check
 * for null before iterating.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 排行榜
 */
public class RankList extends DataResponse implements Serializable {

    public List<RankItem> items;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        if (jsonObj != null) {
            JSONArray data = jsonObj.optJSONArray("data");
            if (data != null && data.length() > 0) {

                items = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObj = data.optJSONObject(i);
                    // Each array element gives one RankItem. Numbers are copied in string form, so
                    // cups 120 becomes "120".
                    RankItem item = new RankItem();
                    item.cups = dataObj.optString("cups");
                    item.integral = dataObj.optString("integral");
                    item.photo = dataObj.optString("photo");
                    item.levelName = dataObj.optString("levelName");
                    item.gradeName = dataObj.optString("gradeName");
                    items.add(item);
                }
            }
        }
    }

    public static class RankItem implements Serializable {
        public String cups;
        public String integral;
        public String photo;
        public String levelName;
        public String gradeName;
    }
}
