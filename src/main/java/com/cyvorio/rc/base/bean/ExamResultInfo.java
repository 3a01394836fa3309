/*
 * Parses an exam result from the top level of the response, not from a "data" object. It reads
 * pass state, grade, time, integral and card counts, stars, coins and reward text, plus an
 * optional integral level and medal. Every read uses the opt methods, so missing keys give 0,
 * false or empty strings.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamResultInfo extends DataResponse implements Serializable {

    public boolean isPass;
    public int gradeId;
    public String gradeName;
    public int spendTime;
    public int userIntegral;
    public int regularIntegral;
    public int totalCardNum;
    public boolean isCommitted;
    public int stars;
    public int coin;
    public int manualCardNum;
    public int awardIntegral;
    public boolean allStarsPassed;
    public String rewardTips;

    public IntegralLevel integralLevel;
    public MedalList.MedalItem medal;

    public boolean isBuyAnalysis;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // isPass is true only for the exact string "Y". optString returns "" for a missing key, so
        // equals never sees null.
        isPass = jsonObject.optString("pass").equals("Y");
        gradeId = jsonObject.optInt("gradeID");
        gradeName = jsonObject.optString("gradeName");
        spendTime = jsonObject.optInt("spendTime");
        userIntegral = jsonObject.optInt("userIntegral");
        regularIntegral = jsonObject.optInt("regularIntegral");
        totalCardNum = jsonObject.optInt("totalCardNum");
        // isCommitted is true when "committed" is 0, and that includes the key being absent.
        isCommitted = jsonObject.optInt("committed") == 0;
        stars = jsonObject.optInt("stars");
        coin = jsonObject.optInt("coin");

        manualCardNum = jsonObject.optInt("manualCardNum");
        awardIntegral = jsonObject.optInt("awardIntegral");
        rewardTips = jsonObject.optString("rewardTips");

        // integralLevel and medal are replaced only when present, so earlier values survive a
        // response without them.
        if (jsonObject.has("integralLevel")) {
            integralLevel = new IntegralLevel(jsonObject.optJSONObject("integralLevel"));
        }

        isBuyAnalysis = jsonObject.optInt("buyAnalysis") == 1;
        allStarsPassed = jsonObject.optInt("allStarsPassed") == 1;

        JSONObject medalObject = jsonObject.optJSONObject("medal");
        if (medalObject != null) {
            medal = new MedalList.MedalItem(medalObject);
        }
    }
}
