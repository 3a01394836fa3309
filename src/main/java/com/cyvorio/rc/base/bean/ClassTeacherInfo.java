/*
 * Reads school, teacher, class name and head photo as strings straight from the top-level response
 * object, with no nested "data" lookup, after base-class parsing.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 班级/老师信息
 */
public class ClassTeacherInfo extends DataResponse {
    public String school;
    public String teacherName;
    public String className;
    public String headPhoto;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        school = object.optString("school");
        teacherName = object.optString("teacherName");
        className = object.optString("className");
        headPhoto = object.optString("headPhoto");
    }
}
