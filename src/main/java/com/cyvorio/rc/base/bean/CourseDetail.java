/*
 * Turns a course-detail response into public fields. parse first delegates to super.parse, then
 * reads the "data" object. It copies the scalar values and builds one teacher and one payment
 * object. It also builds four lists from nested arrays, using the nested types' JSONObject
 * constructors. Each of those constructors accepts null and then leaves its fields at Java
 * defaults. Flags sent as 0/1 integers become booleans by comparing with 1. The nested CoursePrize
 * type is also used by CoursePrizeList.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetail extends DataResponse implements Serializable {
    public int courseId;
    public int classId;
    public String courseName;
    public String desc;
    public String content;
    public String serviceExplain;
    public String classValue;
    public int status;
    public boolean closed;
    public String previewUrl;
    public String replayUrl;
    public int beginTime;
    public int endTime;
    public String classTime;
    public String classStory;
    /**
     * Single teacher read from the "classTeacher" object. It is separate from teachers, which
     * comes from the "teacher" array.
     */
    public ClassTeacher teacher;
    public CoursePayment payment;
    /**
     * These four lists stay null until parse sees a "data" object. After that each one is
     * non-null, possibly empty.
     */
    public List<CoursePrize> prizes;
    public List<ClassTeacher> teachers;
    public List<CourseServiceItem> courseServices;
    public List<ClassItem> classList;
    /**
     * Starts as true, and parse keeps true when the key is missing because its optInt fallback is
     * 1. A response without a "data" object also leaves it true.
     */
    public boolean canBuyExperience = true;
    public int gainNum;
    public int haveGainedNum;
    public int classCode;
    public String courseLogo;
    public String subTitle;
    public String grade;
    public String storyImg;
    public int type;
    public String parentClassValue;
    public boolean studyInfo;
    public String duration;
    public String courseServiceTitle;

    public int classStatus;
    public int gainStatus;
    public boolean isStudied;//TRUE为已上课，FALSE为未上课
    public int initBuyNum;
    public int remainderBuyNum;//剩余购买人数
    /**
     * Read from the key "isBuy", not "isBought". It is true only when the value equals 1.
     */
    public boolean isBought;//是否购买过
    public String rewardBackground;
    public String descBackground;
    public String descColor;
    public String initPassword;

    /**
     * One element of "classList". A null JSON object leaves every field at its Java default:
     * strings become null, not the empty string optString gives for a missing key.
     */
    public static class ClassItem implements Serializable {
        public int classId;
        public int beginTime;
        public int endTime;
        public String className;
        public String classTime;
        public int gainStatus;
        public String replayUrl;
        public boolean isCurrentClass;
        public int classProgress;
        public boolean isStudied;
        public boolean studyInfo;

        public ClassItem(JSONObject json) {
            if (json != null) {
                classId = json.optInt("classId");
                className = json.optString("className");
                beginTime = json.optInt("beginTime");
                endTime = json.optInt("endTime");
                classTime = json.optString("classTime");
                gainStatus = json.optInt("gainStatus");
                replayUrl = json.optString("replayUrl");
                // isCurrentClass, isStudied and studyInfo are 0/1 flags. Any other value reads as
                // false, including a missing key, for which optInt gives 0.
                isCurrentClass = json.optInt("isCurrentClass") == 1;
                classProgress = json.optInt("classProgress");
                isStudied = json.optInt("isStudied") == 1;
                studyInfo = json.optInt("studyInfo") == 1;
            }
        }
    }

    public static class CourseServiceItem implements Serializable {
        public String title;
        public String desc;

        public CourseServiceItem(JSONObject json) {
            if (json != null) {
                title = json.optString("title");
                desc = json.optString("desc");
            }
        }
    }

    /**
     * Extends DataResponse, but the JSON constructor fills the fields directly and never calls
     * parse. The no-argument constructor leaves all fields at their defaults.
     */
    public static class CoursePrize extends DataResponse implements Serializable {
        public String prizeType;
        public String prizeName;
        public int prizeValue;
        public int abilityId;
        public int total;
        public int current;
        public int level;
        public int levelTotal;
        public String type;
        public String abilityImage;

        public CoursePrize() {

        }

        public CoursePrize(JSONObject jsonObject) {
            if (jsonObject != null) {
                prizeType = jsonObject.optString("prizeType");
                prizeName = jsonObject.optString("prizeName");
                prizeValue = jsonObject.optInt("prizeValue");
                abilityId = jsonObject.optInt("abilityId");
                total = jsonObject.optInt("total");
                current = jsonObject.optInt("current");
                level = jsonObject.optInt("level");
                levelTotal = jsonObject.optInt("levelTotal");
                type = jsonObject.optString("type");
                abilityImage = jsonObject.optString("abilityImage");
            }
        }
    }

    public static class ClassTeacher implements Serializable {
        public int teacherId;
        public String teacherName;
        public String teacherHeadImg;//小头像
        public String teacherImg;//大头像
        public String teacherAudio;
        public String teacherDesc;
        public String teacherTag;
        public String addTime;

        public ClassTeacher(JSONObject json) {
            if (json != null) {
                teacherId = json.optInt("teacherId");
                teacherName = json.optString("teacherName");
                teacherHeadImg = json.optString("teacherHeadImg");
                teacherImg = json.optString("teacherImg");
                teacherAudio = json.optString("teacherAudio");
                teacherDesc = json.optString("teacherDesc");
                teacherTag = json.optString("teacherTag");
                addTime = json.optString("addTime");
            }
        }
    }

    public static class CoursePayment implements Serializable {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public double originPrice;
        public double discountPrice;

        public CoursePayment(JSONObject json) {
            if (json != null) {
                productId = json.optString("productId");
                title = json.optString("title");
                subTitle = json.optString("subTitle");
                productDesc = json.optString("productDesc");
                // optDouble yields NaN, not 0, when a price key is missing or not numeric. Callers
                // that format these prices can therefore see NaN.
                originPrice = json.optDouble("originPrice");
                discountPrice = json.optDouble("discountPrice");
            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        // super.parse runs before "data" is read. If "data" is absent or not an object, every
        // field keeps its previous value.
        super.parse(json);
        JSONObject jData = json.optJSONObject("data");
        if (jData != null) {
            courseId = jData.optInt("courseId");
            classId = jData.optInt("classId");
            courseName = jData.optString("courseName");
            desc = jData.optString("desc");
            content = jData.optString("content");
            serviceExplain = jData.optString("serviceExplain");
            classValue = jData.optString("classValue");
            status = jData.optInt("status");
            closed = jData.optInt("closed") == 1;
            previewUrl = jData.optString("previewUrl");
            replayUrl = jData.optString("replayUrl");
            beginTime = jData.optInt("beginTime");
            endTime = jData.optInt("endTime");
            classTime = jData.optString("classTime");
            classStory = jData.optString("classStory");

            gainStatus = jData.optInt("gainStatus");
            classStatus = jData.optInt("classStatus");
            // The explicit 0 fallback means a missing key gives false, the same as "isStudied": 0.
            // Only "isStudied": 1 gives true.
            isStudied = jData.optInt("isStudied", 0) == 1;
            initBuyNum = jData.optInt("initBuyNum");
            remainderBuyNum = jData.optInt("remainderBuyNum");

            isBought = jData.optInt("isBuy", 0) == 1;

            rewardBackground = jData.optString("rewardBackground");
            descBackground = jData.optString("descBackground");
            descColor = jData.optString("descColor");
            initPassword = jData.optString("initPassword");

            // Both objects are created here even when their keys are missing, because the nested
            // constructors accept null. Callers therefore always get a non-null teacher and
            // payment, whose fields may be null, 0 or NaN.
            teacher = new ClassTeacher(jData.optJSONObject("classTeacher"));
            payment = new CoursePayment(jData.optJSONObject("payment"));
            // Falls back to 1, so a missing key keeps canBuyExperience true. Only an explicit
            // value other than 1 makes it false.
            canBuyExperience = jData.optInt("canBuyExperience", 1) == 1;
            // Each list is replaced rather than appended to, so parsing again drops earlier
            // entries.
            prizes = new ArrayList<>();
            JSONArray jPrize = jData.optJSONArray("prize");
            if (jPrize != null && jPrize.length() > 0) {
                for (int i = 0; i < jPrize.length(); i++) {
                    // Elements that are not objects are skipped instead of producing empty items.
                    // For example, "prize": [{...}, 5, {...}] yields two CoursePrize entries,
                    // because optJSONObject returns null for the number.
                    JSONObject item = jPrize.optJSONObject(i);
                    if (item != null) {
                        CoursePrize coursePrize = new CoursePrize(item);
                        prizes.add(coursePrize);
                    }
                }
            }
            teachers = new ArrayList<>();
            JSONArray jTeacher = jData.optJSONArray("teacher");
            if (jTeacher != null && jTeacher.length() > 0) {
                for (int i = 0; i < jTeacher.length(); i++) {
                    JSONObject item = jTeacher.optJSONObject(i);
                    if (item != null) {
                        ClassTeacher classTeacher = new ClassTeacher(item);
                        teachers.add(classTeacher);
                    }
                }
            }
            classList = new ArrayList<>();
            JSONArray jClassList = jData.optJSONArray("classList");
            if (jClassList != null && jClassList.length() > 0) {
                for (int i = 0; i < jClassList.length(); i++) {
                    JSONObject item = jClassList.optJSONObject(i);
                    if (item != null) {
                        ClassItem classItem = new ClassItem(item);
                        classList.add(classItem);
                    }
                }
            }

            courseServices = new ArrayList<>();
            JSONArray jCourseService = jData.optJSONArray("courseService");
            if (jCourseService != null && jCourseService.length() > 0) {
                for (int i = 0; i < jCourseService.length(); i++) {
                    JSONObject item = jCourseService.optJSONObject(i);
                    if (item != null) {
                        CourseServiceItem courseServiceItem = new CourseServiceItem(item);
                        courseServices.add(courseServiceItem);
                    }
                }
            }
            // These remaining scalars are read after the lists. If a list constructor throws, they
            // keep their previous values.
            gainNum = jData.optInt("gainNum");
            haveGainedNum = jData.optInt("haveGainedNum");
            classCode = jData.optInt("classCode");
            courseLogo = jData.optString("courseLogo");
            subTitle = jData.optString("subTitle");
            grade = jData.optString("grade");
            storyImg = jData.optString("storyImg");
            type = jData.optInt("type");
            parentClassValue = jData.optString("parentClassValue");
            studyInfo = jData.optInt("studyInfo") == 1;
            duration = jData.optString("duration");
            courseServiceTitle = jData.optString("courseServiceTitle");
        }


    }
}
