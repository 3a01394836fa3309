/*
 * Parses a teaching-assist list: the textbook name plus one TeachingAssist per element of
 * data.list, each carrying its unit index, purchase flag, id and star scores as text.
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
 * 功能：教辅列表响应
 */
public class TeachingAssistListResponse extends DataResponse{
    public String textbookName;
    /**
     * parse only appends to this list, so it grows on each call.
     */
    public List<TeachingAssist> assistants = new ArrayList<>();
    public static class TeachingAssist implements Serializable {
        //单元
        public int index;
        //是否购买
        public boolean existPayCoins;
        //教辅ID
        public String teachingAssistId;
        //得分
        public String myStar;
        //总分
        public String totalStar;

        /**
         * The element must be a JSON object; a non-object list entry arrives as null and throws
         * NullPointerException.
         */
        public TeachingAssist(JSONObject jsonObject){
            index = jsonObject.optInt("index");
            // True only for the text "1"; a JSON number 1 also becomes "1", while "true" or a
            // missing key give false.
            existPayCoins = TextUtils.equals("1", jsonObject.optString("existPayCoins"));
            teachingAssistId = jsonObject.optString("teachingAssistId");
            myStar = jsonObject.optString("myStar");
            totalStar = jsonObject.optString("totalStar");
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
        JSONArray array = object.optJSONArray("list");
        // An empty or missing list leaves assistants empty rather than null.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                TeachingAssist assist = new TeachingAssist(item);
                assistants.add(assist);
            }
        }
    }
}
