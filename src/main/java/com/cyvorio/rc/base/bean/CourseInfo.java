/*
 * Parses a course response from its nested "data" object: identity fields, parallel arrays of
 * lesson ids and image strings, teacher details, and an Alerts bundle. Each of the bundle's four
 * optional parts is built only when the server sends a non-empty object for it. alerts starts as
 * an empty bundle, and parse only ever replaces it with another non-null bundle, so readers can
 * dereference it without a null check.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseInfo extends DataResponse implements Serializable {

    public int courseId;
    public int courseType;
    public String courseName;
    public int lessonsCount;
    public int[] lessonIds;
    public String[] imageUrls;
    public String classId;
    public String teacherAvatar;
    public String jointUrl;
    public String teacherId;
    public boolean renewable;

    public int lessonId;
    public String teacherNickname;
    public Alerts alerts = new Alerts(null);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A response without a "data" object (a failure) keeps its error status and leaves the
        // fields at their defaults.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        this.courseId = data.optInt("courseId");
        // The course type is read from the key "type", not "courseType".
        this.courseType = data.optInt("type");
        this.courseName = data.optString("courseName");
        this.lessonsCount = data.optInt("lessonsCount");

        JSONArray lessonArray = data.optJSONArray("lessonsIds");
        JSONArray imageArray = data.optJSONArray("imgs");
        // Both arrays take the length of "lessonsIds", so imageUrls[i] pairs with lessonIds[i]. An
        // "imgs" array shorter than the lesson list leaves "" at the missing positions, and extra
        // images are ignored; for example, 3 lesson ids and 2 images give imageUrls {img0, img1,
        // ""}.
        lessonIds = new int[lessonArray.length()];
        imageUrls = new String[lessonArray.length()];
        for (int i = 0; i < lessonIds.length; i++) {
            lessonIds[i] = lessonArray.optInt(i);
            imageUrls[i] = imageArray.optString(i);
        }

        this.classId = data.optString("classId");
        this.teacherAvatar = data.optString("teacherAvatar");
        this.jointUrl = data.optString("jointUrl");
        this.teacherId = data.optString("teacherId");
        // True only when "isRenew" reads as "1", whether sent as a string or a number; 0, true or
        // a missing key give false.
        this.renewable = "1".equals(data.optString("isRenew")) ? true : false;

        lessonId = data.optInt("lessonId");
        teacherNickname = data.optString("teacherNickname");
        // A missing "alerts" key yields an Alerts with all four members null.
        alerts = new Alerts(data.optJSONObject("alerts"));
    }

    /**
     * Each member stays null when its key is missing, is not an object, or is an empty object {},
     * so a null member means the server sent nothing usable for it.
     */
    public static class Alerts implements Serializable {
        public WelcomeAlert welcome;
        public AddWechatAlert addWechat;
        public EntranceAlert entrance;
        public TeacherAlert teacher;

        public Alerts(JSONObject jsonObject) {
            if (jsonObject != null) {
                if (jsonObject.optJSONObject("welcome") != null && jsonObject.optJSONObject("welcome").length() > 0) {
                    welcome = new WelcomeAlert(jsonObject.optJSONObject("welcome"));
                }
                if (jsonObject.optJSONObject("addWechat") != null && jsonObject.optJSONObject("addWechat").length() > 0) {
                    addWechat = new AddWechatAlert(jsonObject.optJSONObject("addWechat"));
                }
                if (jsonObject.optJSONObject("entrance") != null && jsonObject.optJSONObject("entrance").length() > 0) {
                    entrance = new EntranceAlert(jsonObject.optJSONObject("entrance"));
                }
                if (jsonObject.optJSONObject("teacher") != null && jsonObject.optJSONObject("teacher").length() > 0) {
                    teacher = new TeacherAlert(jsonObject.optJSONObject("teacher"));
                }
            }
        }
    }

    /**
     * Every field is kept as a string, coin and powerCard included, and the QR code comes from the
     * key "QRCode".
     */
    public static class WelcomeAlert implements Serializable {
        public String teacherWx;
        public String qrCode;
        public String studentCode;
        public String cyvoRioId;
        public String coin;
        public String powerCard;
        public String teacherNickname;

        public WelcomeAlert(JSONObject jsonObject) {
            if (jsonObject != null) {
                teacherWx = jsonObject.optString("teacherWx");
                qrCode = jsonObject.optString("QRCode");
                studentCode = jsonObject.optString("studentCode");
                cyvoRioId = jsonObject.optString("cyvoRioId");
                coin = jsonObject.optString("coin");
                powerCard = jsonObject.optString("powerCard");
                teacherNickname = jsonObject.optString("teacherNickname");
            }
        }
    }

    public static class AddWechatAlert implements Serializable {
        public String coin;
        public String powerCard;

        public AddWechatAlert(JSONObject jsonObject) {
            if (jsonObject != null) {
                coin = jsonObject.optString("coin");
                powerCard = jsonObject.optString("powerCard");
            }
        }
    }

    public static class EntranceAlert implements Serializable {
        public String coin;
        public String powerCard;

        public EntranceAlert(JSONObject jsonObject) {
            if (jsonObject != null) {
                coin = jsonObject.optString("coin");
                powerCard = jsonObject.optString("powerCard");
            }
        }
    }

    /**
     * Avatar, description and title of the teacher entry, each "" when its key is missing.
     */
    public static class TeacherAlert implements Serializable {
        public String avatar;
        public String desc;
        public String title;

        public TeacherAlert(JSONObject jsonObject) {
            if (jsonObject != null) {
                avatar = jsonObject.optString("avatar");
                desc = jsonObject.optString("desc");
                title = jsonObject.optString("title");
            }
        }
    }


}
