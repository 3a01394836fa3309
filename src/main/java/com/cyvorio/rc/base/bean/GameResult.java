/*
 * Turns a game-result response into public fields. parse first lets DataResponse read the
 * envelope, then copies scores, times, totals, level data, reward details and the energy-card
 * count from the "data" object. The optional "reward" object fills the reward fields, and an
 * "integralLevel" entry becomes an IntegralLevel. A CardInfo is built from the same whole
 * response. When "data" is absent, no field declared here is touched.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.commons.core.cards.CardInfo;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class GameResult extends DataResponse implements Serializable {
    public int integral;// 积分数

    public int spendTime;//闯关所用的时间

    public int limitTime;//关卡的限制通关时间

    public int totalIntegral;//总积分数

    public int totalCoins;//总金币数

    public int totalManual;//总道具数

    public int level;//积分等级

    public String levelName;

    public IntegralLevel integralLevel;

    public int rewardType;// 奖励类型

    public int rewardNum;// 奖励个数

    public String rewardName;

    public String icon;

    public int powerCardCount;// 获得的能量卡个数

    public boolean success = false;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // success comes from the "code" key through optBoolean, so it is true only for a
            // boolean true or the string "true"; anything else, including a missing key, gives
            // false.
            success = data.optBoolean("code");
            integral = data.optInt("integral");
            spendTime = data.optInt("spendTime");
            limitTime = data.optInt("limitTime");
            totalIntegral = data.optInt("totalIntegral");
            totalCoins = data.optInt("totalCoins");
            totalManual = data.optInt("totalManual");
            level = data.optInt("level");
            levelName = data.optString("levelName");
            powerCardCount = data.optInt("power_card_count");

            JSONObject reward = data.optJSONObject("reward");
            if (reward != null) {
                rewardType = reward.optInt("rewardType");
                rewardNum = reward.optInt("rewardNum");
                rewardName = reward.optString("rewardName");
                icon = reward.optString("icon");
            }

            if (data.has("integralLevel")) {
                integralLevel = new IntegralLevel(data.optJSONObject("integralLevel"));
            }
            // The card counts after a card reward come in "data" as in a CardInfo response.
            cardInfo = new CardInfo();
            cardInfo.parse(jsonObject);
        }
    }

    public CardInfo cardInfo;
}
