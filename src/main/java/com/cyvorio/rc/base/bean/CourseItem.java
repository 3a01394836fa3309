/*
 * Holds one course entry for a list and extends SimpleRecycleView.ListItem; every field is copied
 * straight from a JSON object by the key of its own name.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 课程返回信息
 */
public class CourseItem extends SimpleRecycleView.ListItem implements Serializable {
    public int courseId;
    public String courseName;
    public int courseType;
    public int couponType;
    public String className;
    /**
     * gainStars and allStars are read with optString, so a numeric JSON value arrives as its text
     * form, e.g. 3 becomes "3".
     */
    public String gainStars;
    public String allStars;
    public int status;
    public String nextClassTime;
    public String price;
    public String desc;
    public String joinNum;
    /**
     * classId is kept as text while courseId is read as an int, so a non-numeric courseId becomes
     * 0.
     */
    public String classId;
    public String listImg;
    public String classStartTime;
    public String classEndTime;
    public String bigListImg;//大的课程封面
    public int guideType;
    public String webUrl;// 跳转链接
    public String chapter;

    /**
     * A null object leaves all fields at Java defaults (0 and null); otherwise a missing key gives
     * 0 for int fields or an empty string for text fields.
     */
    public CourseItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            courseId = jsonObject.optInt("courseId");
            courseName = jsonObject.optString("courseName");
            courseType = jsonObject.optInt("courseType");
            couponType = jsonObject.optInt("couponType");
            className = jsonObject.optString("className");
            gainStars = jsonObject.optString("gainStars");
            allStars = jsonObject.optString("allStars");
            status = jsonObject.optInt("status");
            nextClassTime = jsonObject.optString("nextClassTime");
            price = jsonObject.optString("price");
            desc = jsonObject.optString("desc");
            joinNum = jsonObject.optString("joinNum");
            classId = jsonObject.optString("classId");
            listImg = jsonObject.optString("listImg");
            classStartTime = jsonObject.optString("classStartTime");
            classEndTime = jsonObject.optString("classEndTime");
            bigListImg = jsonObject.optString("bigListImg");
            guideType = jsonObject.optInt("guideType");
            webUrl = jsonObject.optString("webUrl");
            chapter = jsonObject.optString("chapter");
        }
    }

}
