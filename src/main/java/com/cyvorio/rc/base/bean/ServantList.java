/*
 * Reads the top-level "servantList" array into Servant entries. Each entry holds its index, name,
 * tips, news, background, student number, grade and textbook id as strings, a withCoins integer
 * and an imFresh flag.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServantList extends DataResponse implements Serializable {
    public List<Servant> servants;

    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);
        // servants is always a fresh list, so it is empty rather than null when the array is
        // missing or empty.
        servants = new ArrayList<Servant>();
        JSONArray list = jsonobj.optJSONArray("servantList");
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so servants can be shorter than
                // the array.
                if (jsonObject != null) {
                    Servant servant = new Servant();
                    servant.index = jsonObject.optString("index");
                    servant.name = jsonObject.optString("name");
                    servant.tips = jsonObject.optString("tips");
                    servant.news = jsonObject.optString("news");
                    servant.background = jsonObject.optString("background");
                    servant.studentNum = jsonObject.optString("studentNum");
                    servant.withCoins = jsonObject.optInt("withCoins");
                    // imFresh is true only when "imFresh" reads as 1; a missing key gives false.
                    servant.imFresh = jsonObject.optInt("imFresh") == 1;
                    servant.grade = jsonObject.optString("grade");
                    servant.extraCount = jsonObject.optInt("");
                    servant.jiaoCaiId = jsonObject.optString("jiaoCaiId");

                    servants.add(servant);
                }
            }
        }
    }

    /**
     * One entry of the list. index and studentNum are kept as strings, even when the response
     * sends numbers.
     */
    public static class Servant implements Serializable {
        public String index;
        public String name;
        public String tips;
        public String news;
        public String background;
        public String studentNum;
        public int withCoins;
        public boolean imFresh;
        public String grade;
        public int extraCount;
        /** The textbook of the grade, kept with it for the self-study pages. */
        public String jiaoCaiId;
    }
}
