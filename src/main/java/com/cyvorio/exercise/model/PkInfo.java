package com.cyvorio.exercise.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * pk信息
 */

public class PkInfo extends DataResponse implements Serializable{

    public int pkNum;
    public String teachingAssistId;
    /**
     * Created up front and filled in place by parse, so owner is never null.
     */
    public OwnerInfo owner = new OwnerInfo();
    public String textbookName;
    public String   grade;
    public int payStatus;
    public int isFirstComeIn;//是否首次进入 0代表不是首次，1 代表首次

    public PkInfo() {
    }

    /**
     * Assumes both "data" and "data.ownerInfo" are present. Missing string keys become empty
     * strings, not null.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");

        pkNum = jsonData.optInt("pkNum");
        payStatus = jsonData.optInt("payStatus");
        isFirstComeIn = jsonData.optInt("isFirstComeIn");

        teachingAssistId = jsonData.optString("teachingAssistId");
        textbookName = jsonData.optString("textbookName");
        grade = jsonData.optString("grade");

        JSONObject ownerObject = jsonData.optJSONObject("ownerInfo");
        owner.headPhoto = ownerObject.optString("headPhoto");
        owner.headFrameUrl = ownerObject.optString("headFrameUrl");
        owner.nickName = ownerObject.optString("nickName");
        // rank and score are stored as text, exactly as sent.
        owner.rank = ownerObject.optString("rank");
        owner.school = ownerObject.optString("school");
        owner.score = ownerObject.optString("score");
    }

    /**
     * This is an inner, non-static class, so each instance keeps a reference to its PkInfo.
     */
    public class OwnerInfo implements Serializable {
        public String headPhoto;
        public String headFrameUrl;
        public String nickName;
        public String school;
        public String rank;
        public String score;
    }
}
