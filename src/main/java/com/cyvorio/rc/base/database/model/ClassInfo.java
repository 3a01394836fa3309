package com.cyvorio.rc.base.database.model;

import java.io.Serializable;

/**
 * A class the pupil belongs to, as stored on the device (table CLASSES).
 */
public class ClassInfo implements Serializable {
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
}
