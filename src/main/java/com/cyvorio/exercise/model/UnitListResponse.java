/*
 * Parses a textbook's unit list: the textbook name plus one Unit per element of data.unitList,
 * with its id, title, link, purchase flag and star scores.
 */
package com.cyvorio.exercise.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：单元列表响应
 */
public class UnitListResponse extends DataResponse{
    public String textbookName;
    /**
     * parse only appends to this list; an empty or missing unitList leaves it empty.
     */
    public List<Unit> units = new ArrayList<>();
    public static class Unit implements Serializable {
        //单元ID
        public int unitId;
        //标题
        public String unitName;
        //教辅跳转链接
        public String url;
        //是否可以点击
        public boolean existPayCoins;
        //总分数
        public String totalStars;
        //我的得分
        public String myStar;

        /**
         * unitItem must be non-null; a non-object array entry arrives as null and throws
         * NullPointerException.
         */
        public Unit(JSONObject unitItem){
            unitId = unitItem.optInt("unitId");
            unitName = unitItem.optString("unitName");
            url = unitItem.optString("url");
            // Only the text "1", or the number 1, which optString renders as "1", counts as true;
            // anything else, including a missing key, is false.
            existPayCoins = TextUtils.equals("1", unitItem.optString("existPayCoins"));
            totalStars = unitItem.optString("totalStars");
            myStar = unitItem.optString("myStar");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if(json == null)
            return;
        if(json.optJSONObject("data") == null)
            return;

        JSONObject object = json.optJSONObject("data");
        textbookName = object.optString("textbookName");
        JSONArray array = object.optJSONArray("unitList");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                Unit unit = new Unit(item);
                units.add(unit);
            }
        }
    }
}
