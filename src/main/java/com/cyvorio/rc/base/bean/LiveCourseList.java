/*
 * Builds a list of LiveCourseInfo from a response whose "data" field is an array of course
 * objects. After super.parse, parse copies each object's keys into a new LiveCourseInfo, nearly
 * all of them as strings. An optional "prize" array in each object becomes a list of
 * LiveCoursePrize entries. liveCourses and each course's prizes are only created when the matching
 * array has at least one element, so both can remain null.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCourseList extends DataResponse implements Serializable {

    public List<LiveCourseInfo > liveCourses;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONArray jLiveList = json.optJSONArray("data");
            // An empty or missing array leaves liveCourses null rather than empty, so callers must
            // check for null before iterating.
            if (jLiveList != null && jLiveList.length() > 0) {
                liveCourses = new ArrayList<>();
                for (int i = 0; i < jLiveList.length(); i++) {
                    JSONObject obj = jLiveList.optJSONObject(i);
                    LiveCourseInfo courseInfo = new LiveCourseInfo();

                    // Ids, times, counts and prices are read with optString, which turns a JSON
                    // number into its text. For example, 1500 becomes "1500". Only remainderTime
                    // is kept as an int, and it is 0 when missing.
                    courseInfo.classId = obj.optString("classId");
                    courseInfo.courseId = obj.optString("courseId");
                    courseInfo.courseName = obj.optString("courseName");
                    courseInfo.status = obj.optString("status");
                    courseInfo.beginTime = obj.optString("beginTime");
                    courseInfo.endTime = obj.optString("endTime");
                    courseInfo.remainderTime = obj.optInt("remainderTime");
                    courseInfo.remainderNum = obj.optString("remainderNum");
                    courseInfo.joinNum = obj.optString("joinNum");
                    courseInfo.originPrice = obj.optString("originPrice");
                    courseInfo.discountPrice = obj.optString("discountPrice");
                    courseInfo.subTitle = obj.optString("subTitle");
                    courseInfo.tagUrl = obj.optString("tagUrl");
                    courseInfo.classNum = obj.optString("classNum");
                    courseInfo.courseLogo = obj.optString("courseLogo");
                    courseInfo.secondSummary = obj.optString("secondSummary");
                    JSONArray jPrize = obj.optJSONArray("prize");
                    if (jPrize != null && jPrize.length() > 0) {
                        // The prize list is built locally and assigned only after the loop. prizes
                        // therefore stays null for courses without a non-empty "prize" array.
                        List<LiveCoursePrize> prizes = new ArrayList<>();
                        for (int j = 0; j < jPrize.length(); j++) {
                            JSONObject item = jPrize.optJSONObject(j);
                            LiveCoursePrize prizeInfo = new LiveCoursePrize(item);
                            prizes.add(prizeInfo);
                        }
                        courseInfo.prizes = prizes;
                    }
                    liveCourses.add(courseInfo);
                }
            }
        }
    }

    public static class LiveCourseInfo implements Serializable {
        public String classId;
        public String courseId;
        public String courseName;
        public String status;
        public String beginTime;
        public String endTime;
        public String originPrice;
        public String discountPrice;
        public int    remainderTime;
        public List<LiveCoursePrize> prizes;
        public String remainderNum;
        public String joinNum;
        public String subTitle;
        public String tagUrl;
        public String classNum;//已布置课节数
        public String courseLogo;

        /**
         * Prints only part of the fields: subTitle, tagUrl, classNum, courseLogo and secondSummary
         * are left out. The "id" label shows classId.
         */
        @Override
        public String toString() {
            return "LiveCourseInfo{" +
                    "id='" + classId + '\'' +
                    ", courseId='" + courseId + '\'' +
                    ", name='" + courseName + '\'' +
                    ", status='" + status + '\'' +
                    ", beginTime='" + beginTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", originPrice='" + originPrice + '\'' +
                    ", discountPrice='" + discountPrice + '\'' +
                    ", remainderTime='" + remainderTime + '\'' +
                    ", prize='" + prizes + '\'' +
                    ", remainderNum='" + remainderNum + '\'' +
                    ", joinNum='" + joinNum + '\'' +
                    '}';
        }
        /**
         * Filled from the "secondSummary" key by LiveCourseList.parse.
         */
        public String secondSummary;
    }

    /**
     * Keeps every value as text, including abilityId and prizeValue. CourseDetail.CoursePrize
     * stores the same two keys as ints.
     */
    public static class LiveCoursePrize implements Serializable {
        public String prizeName;
        public String prizeType;
        public String abilityId;
        public String abilityImage;
        public String prizeValue;

        public LiveCoursePrize(JSONObject object) {
            prizeName = object.optString("prizeName");
            prizeType = object.optString("prizeType");
            abilityId = object.optString("abilityId");
            abilityImage = object.optString("abilityImage");
            prizeValue = object.optString("prizeValue");
        }

        @Override
        public String toString() {
            return "LiveCoursePrizeInfo{" +
                    "prizeName='" + prizeName + '\'' +
                    ", prizeType='" + prizeType + '\'' +
                    ", abilityId='" + abilityId + '\'' +
                    ", abilityImage='" + abilityImage + '\'' +
                    ", prizeValue='" + prizeValue + '\'' +
                    '}';
        }
    }
}
