/*
 * Holds one class as read from a server JSON object and as stored by ClassDao, with each public
 * field becoming a column of the CLASSES table. The JSON constructor copies keys of the same
 * names. The no-argument constructor is the one BaseDao uses when rebuilding rows.
 */
package com.cyvorio.rc.base.database.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A class the pupil belongs to, as stored on the device (table CLASSES).
 */
public class ClassInfo implements Serializable {
    /**
     * Stored as the column CLASSID, which ClassDao.findByClassId matches against.
     */
    public String classId;
    public String className;
    public String classCode;
    public String schoolName;
    public String school;
    public String teacherName;
    public String headPhoto;
    public String headUrl;
    public String studentId;
    public String userName;
    public int studentCount;
    public int newFlag;
    public int newBlock;
    public int blockOpen;
    public String blockSwitch;
    public String leaderFlag;
    public String captainStatus;
    public String openState;
    public long createTime;
    public long lastPkTime;

    public ClassInfo() {
    }

    /**
     * Missing keys become "" for the strings and 0 for the numbers, the defaults of org.json's opt
     * methods.
     */
    public ClassInfo(JSONObject json) {
        classId = json.optString("classId");
        className = json.optString("className");
        classCode = json.optString("classCode");
        schoolName = json.optString("schoolName");
        school = json.optString("school");
        teacherName = json.optString("teacherName");
        headPhoto = json.optString("headPhoto");
        headUrl = json.optString("headUrl");
        studentId = json.optString("studentId");
        userName = json.optString("userName");
        studentCount = json.optInt("studentCount");
        newFlag = json.optInt("newFlag");
        newBlock = json.optInt("newBlock");
        blockOpen = json.optInt("blockOpen");
        blockSwitch = json.optString("blockSwitch");
        leaderFlag = json.optString("leaderFlag");
        captainStatus = json.optString("captainStatus");
        openState = json.optString("openState");
        createTime = json.optLong("createTime");
        lastPkTime = json.optLong("lastPkTime");
    }
}
