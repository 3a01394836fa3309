/*
 * Adds integral and grade figures, read from the response's data object, on top of what the
 * PassInfo parse reads; without data these fields keep their defaults.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 积分进度
 */
public class IntegralProgress extends PassInfo implements Serializable {

    public int userIntegral; // 用户积分
    public int addIntegral; // 答猜得积分
    public int awardIntegral; // 奖励积分
    public int addCoin; // 获得学习币数量
    public String guessProgress; // 答猜进度
    public int gradeId; // 年级id
    public String gradeName; // 年级name
    public IntegralLevel integralLevel;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without "data" the fields keep their defaults.
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        guessProgress = dataObj.optString("guessProgress");
        // The server key is gradeID, while the field is gradeId.
        gradeId = dataObj.optInt("gradeID");
        gradeName = dataObj.optString("gradeName");
        // userIntegral is -1 when the key is missing, so a real 0 can be told apart from an absent
        // value.
        userIntegral = dataObj.optInt("userIntegral",-1);
        addIntegral = dataObj.optInt("addIntegral");
        awardIntegral = dataObj.optInt("awardIntegral");
        addCoin = dataObj.optInt("addCoin");
        // integralLevel stays null unless the key exists.
        if (dataObj.has("integralLevel")) {
            integralLevel = new IntegralLevel(dataObj.optJSONObject("integralLevel"));
        }
    }

}
