/*
 * Parses a reading rank reply: the user's own totals into userInfo and the ranked entries under
 * "list" into rankList. The nested types read their fields in their constructors, so parse only
 * finds the objects and hands them over.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class RankListInfo2 extends DataResponse {

    /**
     * Reading totals; each missing key reads as 0.
     */
    public static class ReadingStat extends DataResponse implements Serializable {
        public int num;
        public int wordCount;
        public int readTime;

        public ReadingStat(JSONObject json) {
            super();
            this.num = json.optInt("num");
            this.wordCount = json.optInt("wordCount");
            this.readTime = json.optInt("readTime");
        }
    }

    public static class RankItem extends DataResponse implements Serializable {

        public int level;

        public String type;

        /**
         * optLong never returns null, so time is always set, to 0 when the key is missing.
         */
        public Long time;

        public String name;

        public RankItem(JSONObject json) {
            super();
            this.level = json.optInt("level");
            this.type = json.optString("type");
            this.time = json.optLong("time");
            this.name = json.optString("name");
        }
    }

    public ReadingStat userInfo;

    public List<RankItem> rankList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            // A missing "userInfo" object is read as an empty one, so every total reads as 0.
            JSONObject userObj = dataObj.optJSONObject("userInfo");
            this.userInfo = new ReadingStat(userObj != null ? userObj : new JSONObject());
            // rankList is recreated on each parse that finds "data", and non-object items in
            // "list" are skipped.
            rankList = new ArrayList<>();
            JSONArray jsonArray = dataObj.optJSONArray("list");
            if (jsonArray != null) {
                // Items keep the order of the JSON array.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.optJSONObject(i);
                    if (itemObj != null) {
                        RankItem userInfoItem = new RankItem(itemObj);
                        rankList.add(userInfoItem);
                    }
                }
            }
        }
    }
}
