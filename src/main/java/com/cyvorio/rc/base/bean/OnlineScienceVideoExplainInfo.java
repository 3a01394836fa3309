/*
 * Decodes a video explanation map from "data": map id, lit and total stars, video URL, section
 * name, and a list of levels each built as a SectionLevel. levelList is non-null whenever data
 * exists and empty if levelList is missing; it is null only without data.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineScienceVideoExplainInfo extends DataResponse {

    public String mapId;// id
    public int star;// 已点亮星星
    public int totalStar;// 所有星星
    public String videoUrl;// 视频地址
    public String sectionName;
    public ArrayList<SectionLevel> levelList;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
            mapId = data.optString("mapId");
            star = data.optInt("star");
            totalStar = data.optInt("totalStar");
            videoUrl = data.optString("videoUrl");
            sectionName = data.optString("sectionName");

            levelList = new ArrayList<>();
            JSONArray levelAry = data.optJSONArray("levelList");
            if (levelAry != null) {
                for (int i = 0; i < levelAry.length(); i++) {
                    // Each entry goes straight to the SectionLevel constructor, which reads from
                    // it, so every entry must be a JSON object.
                    JSONObject obj = levelAry.optJSONObject(i);
                    SectionLevel level = new SectionLevel(obj);
                    levelList.add(level);
                }
            }
        }
    }

    public static class SectionLevel implements Serializable {
        public String sectionId;// 关卡id
        public String sectionName;// 关卡名字
        public int status;
        public int spendTime;// 耗时
        public int rewardType;
        public int rewardCount;// 奖励值

        /**
         * String fields default to empty and int fields to 0 when their keys are missing.
         */
        public SectionLevel(JSONObject obj) {
            sectionId = obj.optString("sectionId");
            sectionName = obj.optString("sectionName");
            status = obj.optInt("status");
            spendTime = obj.optInt("spendTime");
            rewardType = obj.optInt("rewardType");
            rewardCount = obj.optInt("rewardCount");
        }
    }

    public @interface TYPE {

    }
}
