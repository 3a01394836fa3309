/*
 * Parses a profile response read directly from the top level of the JSON. It covers the current
 * and next grade, the grade progress rate, integral and question counts, coins, school, VIP data,
 * a head frame and an H5 link.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 个人中心信息
 */
public class GradeInfo extends DataResponse {

    public int gradeId;
    public int nextGradeId;
    public double gradeRate;
    public int updateIntegral;
    public int finishIntegral;
    public int winCount;
    public int homeworkNum;
    public int integral;
    public int questionNum;
    public int coin;
    public String gradeName;
    public String nextGradeName;
    public String lastCartoon;
    public String school;
    public String vipStatus;
    public String unusedText;
    public String headPhotoFrame;
    public String h5Url;
    public boolean isVip;
    public int vipType;
    public int hasBehaviours = 0;
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // The link is read from the key "getH5Url", not "h5Url".
        h5Url = json.optString("getH5Url");
        headPhotoFrame = json.optString("headPhotoFrame");
        vipType = json.optInt("vipType");
        gradeId = json.optInt("gradeID");
        gradeName = json.optString("gradeName");
        nextGradeId = json.optInt("nextGradeID");
        nextGradeName = json.optString("nextGradeName");
        school = json.optString("school");
        // optDouble returns NaN, not 0, when gradeRate is missing or not numeric, so code that
        // formats this value must handle NaN.
        gradeRate = json.optDouble("gradeRate");
        updateIntegral = json.optInt("updateIntegral");
        finishIntegral = json.optInt("finishIntegral");
        winCount = json.optInt("winCount");
        homeworkNum = json.optInt("homeworkNum");
        integral = json.optInt("integral");
        questionNum = json.optInt("questionNum");
        coin = json.optInt("coin");
        lastCartoon = json.optString("lastCartoon");
        vipStatus = json.optString("vipStatus");
        hasBehaviours = json.optInt("hasBehaviours",0);
        // isVip is true only when "isVip" reads as the text "1"; a numeric 1 also qualifies,
        // because optString converts it to "1". An empty value, a missing key or any other value
        // gives false.
        if (!TextUtils.isEmpty(json.optString("isVip"))) {
            if ("1".equals(json.optString("isVip"))) {
                isVip = true;
            } else {
                isVip = false;
            }
        } else {
            isVip = false;
        }
    }

}
