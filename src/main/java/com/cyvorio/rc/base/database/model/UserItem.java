/*
 * Each public field becomes a column of the USERS table through BaseDao, named in capitals.
 * Examples are LOGINNAME, which UserDao searches by, and TOKEN, whose non-empty value marks the
 * row that updateGrade changes.
 */
package com.cyvorio.rc.base.database.model;

/**
 * An account as stored on the device (table USERS).
 */
public class UserItem implements java.io.Serializable {
    public String userId;
    public String studentId;
    public String loginName;
    public String userName;
    public String password;
    public String token;
    public String headPhoto;
    public String school;
    public String sex;
    public String birthday;
    public int grade;
    public int integral;
    public String extraText;
    public String extraNote;
    public int extraCount;
    public String themeType;
}
