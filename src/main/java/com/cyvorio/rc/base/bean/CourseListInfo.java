/*
 * Parses a course list response: grade and two text flags from "data", then one CourseItem per
 * "courseList" entry and one BannerItem per "bannerList" entry, each list kept in response order.
 * Both lists are created empty with the object and are only appended to, so a second parse adds to
 * the first.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListInfo extends DataResponse {

    public int grade;

    public List<CourseItem> courses = new ArrayList<>();

    public List<BannerItem> banners = new ArrayList<>();
    /**
     * flag and isAllBuy start as empty strings, so they are non-null before parse and when "data"
     * is missing.
     */
    public String flag = "";
    public String isAllBuy = "";

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // Throws when jsonObject is null; a missing "data" leaves the result empty.
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null) {
            return;
        }
        grade = dataObject.optInt("grade");
        flag = dataObject.optString("flag");
        isAllBuy = dataObject.optString("isAllBuy");

        // has() alone is not enough here: a key holding a non-array makes optJSONArray return
        // null, and the inner check skips it.
        if (dataObject.has("courseList")) {
            JSONArray jsonCourseArray = dataObject.optJSONArray("courseList");
            if (jsonCourseArray != null) {
                for (int i = 0; i < jsonCourseArray.length(); i++) {
                    // A non-object element yields null here, and it is still passed to CourseItem
                    // and added.
                    JSONObject jsonCourse = jsonCourseArray.optJSONObject(i);

                    CourseItem courseItem = new CourseItem(jsonCourse);
                    courses.add(courseItem);
                }
            }
        }

        if (dataObject.has("bannerList")) {
            JSONArray jsonBannerArray = dataObject.optJSONArray("bannerList");
            if (jsonBannerArray != null) {
                for (int i = 0; i < jsonBannerArray.length(); i++) {
                    JSONObject jsonBanner = jsonBannerArray.optJSONObject(i);
                    BannerItem banner = new BannerItem(jsonBanner);
                    banners.add(banner);
                }
            }
        }

    }

    /**
     * Static, so a banner can be built without a CourseListInfo. A null object leaves every field
     * at its default: null strings and guideType 0.
     */
    public static class BannerItem implements Serializable {

        public String bannerImg;
        public String webUrl;
        public int guideType;
        public String courseId;
        public String courseName;

        public BannerItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                bannerImg = jsonObject.optString("bannerImg");
                webUrl = jsonObject.optString("webUrl");
                guideType = jsonObject.optInt("guideType");
                courseId = jsonObject.optString("courseId");
                courseName = jsonObject.optString("courseName");
            }
        }
    }
}
