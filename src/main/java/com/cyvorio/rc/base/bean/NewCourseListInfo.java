/*
 * Builds one flat course list for display from two server lists. Current courses from
 * "newCourseList" come first, then finished courses from "finishedCourseList", placed after a
 * single header item. Grade and two text flags are read from "data" before either list.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCourseListInfo extends DataResponse {

    public int grade;

    public List<CourseItem> courses = new ArrayList<>();
    /**
     * Both start as empty strings, so they are non-null before parse.
     */
    public String flag = "";
    public String isAllBuy = "";

    /**
     * Expects "data" to be an object. Example: two new and three finished courses give six items
     * with viewType 0, 0, 1, 0, 0, 0; with no finished courses there is no header.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObject = jsonObject.optJSONObject("data");
        grade = dataObject.optInt("grade");
        flag = dataObject.optString("flag");
        isAllBuy = dataObject.optString("isAllBuy");

        if (dataObject.has("newCourseList")) {
            JSONArray jsonCourseArray = dataObject.optJSONArray("newCourseList");
            if (jsonCourseArray != null) {
                for (int i = 0; i < jsonCourseArray.length(); i++) {
                    JSONObject jsonCourse = jsonCourseArray.optJSONObject(i);

                    CourseItem courseItem = new CourseItem(jsonCourse);
                    // viewType 0 marks a normal course row; 1 marks the section header row.
                    courseItem.viewType = 0;
                    courses.add(courseItem);
                }
            }

        }

        if (dataObject.has("finishedCourseList")) {
            JSONArray jsonCourseArray = dataObject.optJSONArray("finishedCourseList");
            if (jsonCourseArray != null) {
                // One placeholder header item with viewType 1 goes before the finished courses,
                // only when there is at least one.
                if (jsonCourseArray.length() > 0) {
                    // The header is built from null, so its course fields keep their defaults.
                    CourseItem courseItem = new CourseItem(null);
                    courseItem.viewType = 1;
                    courses.add(courseItem);
                }
                for (int i = 0; i < jsonCourseArray.length(); i++) {
                    JSONObject jsonCourse = jsonCourseArray.optJSONObject(i);

                    CourseItem courseItem = new CourseItem(jsonCourse);
                    courseItem.viewType = 0;
                    courses.add(courseItem);
                }
            }

        }
    }
}
