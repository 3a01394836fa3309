/*
 * Turns the data array of a response into one DailyStat per day, holding the correct, error and
 * total counts and the date text.
 */
package com.cyvorio.exercise.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class DailyStatsResponse extends DataResponse {
    /**
     * Stays null, not an empty list, when data is missing or not an array.
     */
    public List<DailyStat> dailyStats;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                dailyStats = new ArrayList<DailyStat>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.opt(i);
                    DailyStat day = new DailyStat();
                    // Counts go through optString and then parseInt, so a missing key gives an
                    // empty string and a NumberFormatException, while 12 or "12" both parse to 12.
                    day.correctNum = Integer.parseInt(object.optString("correctNum"));
                    day.errorNum = Integer.parseInt(object.optString("errorNum"));
                    day.sumNum = Integer.parseInt(object.optString("sumNum"));
                    day.date = object.optString("daily");
                    dailyStats.add(day);
                }
            }
        }

    }

    public class DailyStat {
        public int correctNum;
        public int errorNum;
        public int sumNum;
        public String date;
    }
}
