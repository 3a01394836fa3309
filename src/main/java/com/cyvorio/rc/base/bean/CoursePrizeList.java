/*
 * Parses a response whose "data" field is an array of prize objects. Each element becomes a
 * CourseDetail.CoursePrize, built with that class's JSONObject constructor.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePrizeList extends DataResponse implements Serializable {

    public List<CourseDetail.CoursePrize> prizes;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // prizes stays null when "data" is missing or not an array. A non-object element still
        // adds a CoursePrize whose fields are all at Java defaults, because the constructor
        // ignores null.
        JSONArray array = json.optJSONArray("data");
        if (array != null && array.length() >= 0) {
            prizes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                CourseDetail.CoursePrize coursePrize = new CourseDetail.CoursePrize(item);
                prizes.add(coursePrize);
            }
        }
    }
}
