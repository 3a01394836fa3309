/*
 * Parses a product's sale page: course and price fields, buyer avatars, service items, the class
 * list, the teacher list, description images and share settings. parse reads these from
 * "data.productInfo" when that key exists, and otherwise directly from "data". Each list is filled
 * only if its key is present, so an absent list stays null rather than empty. The inner classes
 * are non-static, so each instance is tied to the ProductDetail that created it.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ProductDetail extends DataResponse implements Serializable {

    public String courseId;
    public String productId;
    public String bgMusic;
    public String teacherVoice;
    public boolean isBuy;
    public boolean sellOut;
    public String courseName;
    public String joinNum;
    public String courseDescImg;
    public String price;
    public String buyNum;
    public ShareInfo share;
    public List<String> joinHeadImg;
    public List<TeacherInfo> teacherList;
    public List<ClassItem> classList;
    public List<ServiceItem> serviceList;
    public boolean hasOpenClass = false;
    public String courseDate;

    public String classId;

    public List<DetailImage> courseDescImgList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // "data" is read without a null check here, so a response must carry it. The null check
        // below only guards against a "productInfo" key whose value is not an object.
        if (data.has("productInfo")) {
            data = data.optJSONObject("productInfo");
        }
        if (data != null) {
            classId = data.optString("classId");
            courseId = data.optString("courseId");
            productId = data.optString("productId");
            bgMusic = data.optString("bgMusic");
            teacherVoice = data.optString("teacherVoice");
            courseName = data.optString("courseName");
            joinNum = data.optString("joinNum");
            courseDescImg = data.optString("courseDescImg");
            price = data.optString("price");
            courseDate = data.optString("courseDate");
            buyNum = data.optString("buyNum");
            // Both flags are true only for the integer 1.
            isBuy = data.optInt("isBuy") == 1;
            sellOut = data.optInt("sellOut") == 1;

            // Avatar URLs are read with optString in array order; joinHeadImg stays null when the
            // key is absent.
            if (data.has("joinHeadImg")) {
                joinHeadImg = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("joinHeadImg");
                for (int i = 0; i < jsonArray.length(); i++) {
                    joinHeadImg.add(jsonArray.optString(i));
                }
            }

            if (data.has("service")) {
                serviceList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("service");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ServiceItem s = new ServiceItem();
                    s.desc = jsonObject.optString("desc");
                    s.icon = jsonObject.optString("icon");
                    s.name = jsonObject.optString("name");
                    serviceList.add(s);
                }
            }

            if (data.has("classList")) {
                classList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("classList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ClassItem c = new ClassItem();
                    c.name = jsonObject.optString("name");
                    c.status = jsonObject.optInt("status");
                    c.courseDuration = jsonObject.optString("courseDuration");
                    // Any class with status 1 sets hasOpenClass, and nothing clears it afterwards.
                    if (c.status == 1) {
                        hasOpenClass = true;
                    }

                    JSONArray array = jsonObject.optJSONArray("mods");
                    if (array != null && array.length() > 0) {
                        // Only the first mod is kept, wrapped in 【】: mods ["A","B"] gives "【A】".
                        // No mods leaves modTag null.
                        c.modTag = "【" + array.optString(0) + "】";
                    }

                    classList.add(c);
                }
            }

            if (data.has("teacherList")) {
                teacherList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("teacherList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TeacherInfo t = new TeacherInfo();
                    t.teacherId = jsonObject.optString("teacherId");
                    t.teacherName = jsonObject.optString("teacherName");
                    t.isRenew = jsonObject.optInt("isRenew") == 1;
                    t.headImg = jsonObject.optString("headImg");
                    // tips stays null when the key is absent; otherwise each element is read as a
                    // string, in order.
                    if (jsonObject.has("tips")) {
                        JSONArray array = jsonObject.optJSONArray("tips");
                        t.tips = new ArrayList<>();
                        for (int m = 0; m < array.length(); m++) {
                            String tip = array.optString(m);
                            t.tips.add(tip);
                        }
                    }
                    t.desc = jsonObject.optString("desc");
                    teacherList.add(t);
                }
            }

            if (data.has("courseDescImgList")) {
                courseDescImgList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("courseDescImgList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    DetailImage d = new DetailImage(jsonObject);
                    courseDescImgList.add(d);
                }
            }

            if (data.has("share")) {
                // share stays null unless the key is present.
                share = new ShareInfo(data.optJSONObject("share"));
            }
        }
    }

    /**
     * Inner (non-static) classes hold a reference to their ProductDetail, so serializing one also
     * serializes the enclosing ProductDetail.
     */
    public class ClassItem implements Serializable {
        public String name;
        public int status;
        public String courseDuration;
        public String modTag;
    }

    public class ServiceItem implements Serializable {
        public String name;
        public String icon;
        public String desc;
    }

    public class TeacherInfo implements Serializable {
        public String teacherId;
        public String teacherName;
        public boolean isRenew;
        public String headImg;
        public List<String> tips;
        public String desc;
    }

    public class DetailImage implements Serializable {
        public String url;
        public int width;
        public int height;

        public DetailImage(JSONObject jsonObject) {
            url = jsonObject.optString("url");
            // A missing or unconvertible width or height falls back to 750 and 1334, so the ratio
            // height/width is never zero or undefined; the defaults give about 1.78.
            width = jsonObject.optInt("width", 750);
            height = jsonObject.optInt("height", 1334);
        }
    }


    public class ShareInfo implements Serializable {
        public String title;
        public String content;
        public String img;
        public String url;
        public boolean isShow;

        public ShareInfo(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            img = jsonObject.optString("img");
            url = jsonObject.optString("url");
            // True only for the integer 1.
            isShow = jsonObject.optInt("isShow") == 1;
        }
    }
}
