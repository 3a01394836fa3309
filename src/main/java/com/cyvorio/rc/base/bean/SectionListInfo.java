/*
 * Parses a level's section list: the level string, whether the exam can be taken, and each
 * section's id, name, image, earned stars and needed stars. parse builds one SectionInfo per array
 * element. SectionInfo also has an empty constructor for building items by hand.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section list for a level. Without a "data" object (a failure) nothing is read.
 */
public class SectionListInfo extends DataResponse implements Serializable{

    /**
     * 等级
     */
    public String level;

    /**
     * 是否可以参加考试
     */
    public boolean canExam;

    /**
     * 小节信息列表
     */
    public List<SectionInfo> sectionList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJSON = json.optJSONObject("data");
        if (dataJSON == null) {
            return;
        }

        level = dataJSON.optString("level");
        // canExam is true only for the value 1; a missing key or any other number gives false.
        canExam = dataJSON.optInt("canExam") == 1;
        JSONArray sectionArray = dataJSON.optJSONArray("sectionList");

        if (sectionArray != null && sectionArray.length() > 0) {
            // The list starts empty and is replaced only by a non-empty array, so an empty or
            // absent array leaves the earlier list, which is empty on a first parse.
            sectionList = new ArrayList<>();
            SectionInfo sectionInfo;
            for (int i = 0; i < sectionArray.length(); i++) {
                sectionInfo = new SectionInfo(sectionArray.optJSONObject(i));
                sectionList.add(sectionInfo);
            }
        }
    }

    public static class SectionInfo implements Serializable{

        /**
         * 需要的星数
         */
        public int needStar;

        /**
         * 阶段名称
         */
        public String name;

        /**
         * 阶段ICon
         */
        public String imgUrl;

        /**
         * 阶段Id
         */
        public String sectionId;

        /**
         * 星数
         */
        public int star;

        /**
         * Leaves the strings null and both star counts 0.
         */
        public SectionInfo() {
        }

        public SectionInfo(JSONObject jsonObject) {
            sectionId = jsonObject.optString("sectionId");
            name = jsonObject.optString("name");
            imgUrl = jsonObject.optString("imgUrl");
            star = jsonObject.optInt("star");
            // star and needStar are read independently and are both 0 when absent; nothing here
            // compares them.
            needStar = jsonObject.optInt("needStar");
        }

    }
}
