/*
 * Holds the PK-mode entry data: a count, payment and first-visit flags, textbook and grade labels,
 * and the owner's profile. parse lets the base class go first, then copies scalar values from
 * "data" and fills the pre-built ownerInfo field by field from "data.ownerInfo".
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * pk信息
 */

public class PkInfo extends DataResponse implements Serializable{

    public int pkCount;
    public String teachingAssistId;
    /**
     * Created up front and filled in place by parse, so ownerInfo is never null.
     */
    public OwnerInfo ownerInfo = new OwnerInfo();
    public String bookName;
    public String   gradeName;
    public int payStatus;
    public int firstCome;//是否首次进入 0代表不是首次，1 代表首次

    public PkInfo() {
    }

    /**
     * A missing "data" leaves the defaults; "data.ownerInfo" is assumed present. Missing string
     * keys become empty strings, not null.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        // Integer fields fall back to 0 when absent, so a missing "isFirstComeIn" reads as not the
        // first visit.
        pkCount = jsonData.optInt("pkNum");
        payStatus = jsonData.optInt("payStatus");
        firstCome = jsonData.optInt("isFirstComeIn");

        teachingAssistId = jsonData.optString("teachingAssistId");
        bookName = jsonData.optString("textbookName");
        gradeName = jsonData.optString("grade");

        JSONObject ownerObject = jsonData.optJSONObject("ownerInfo");
        ownerInfo.headPhoto = ownerObject.optString("headPhoto");
        ownerInfo.headFrameUrl = ownerObject.optString("headFrameUrl");
        ownerInfo.nickName = ownerObject.optString("nickName");
        ownerInfo.rank = ownerObject.optString("rank");
        ownerInfo.school = ownerObject.optString("school");
        ownerInfo.score = ownerObject.optString("score");
    }

    /**
     * Declared as a non-static inner class, so each instance is bound to a PkInfo; the field
     * initializer above can create it because it runs inside an instance.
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
