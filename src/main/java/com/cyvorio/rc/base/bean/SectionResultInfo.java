/*
 * Parses the result of finishing a section: stars earned, pass and upgrade flags, the next
 * section, default rewards, share info and an optional finish award. parse reads only when "data"
 * is a JSON object. FinishAward in turn builds an IntegralLevel when its own "integralLevel" key
 * is present.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONObject;

public class SectionResultInfo extends DataResponse implements Serializable{

    /**
     * 星数
     */
    public int stars;

    /**
     * 是否需要进阶
     */
    public boolean needUpgrade;

    /**
     * 能力
     */
    public String addAbility;

    /**
     * 下一关Id
     */
    public String nextSectionId;

    /**
     * 是否是最后一关
     */
    public boolean isMaxSectionId;

    /**
     * 是否通关
     */
    public boolean isPass;

    /**
     * 当前等级
     */
    public String currentLevel;

    /**
     * 学豆
     */
    public int defaultCoin;

    /**
     * 学校积分
     */
    public int defaultIntegral;

    /**
     * 学校积分等级加成
     */
    public FinishAward finishAward;

    /**
     * 结算页
     */
    public String evaluateResultUrl;

    /**
     * 分享H5
     */
    public String shareUrl;

    /**
     * 分享学豆
     */
    public int shareCoin;

    /**
     * 体验天数
     */
    public int shareDays;

    /**
     * 是否体验中
     */
    public boolean isExperience;

    /**
     * 进阶考试信息
     */
    public UpgradeExamInfo upgradeExam;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJSON = json.optJSONObject("data");

        if (dataJSON != null) {
            stars = dataJSON.optInt("stars");
            // The boolean fields here are true only when their value converts to 1, and false for
            // 0, other numbers or a missing key.
            needUpgrade = dataJSON.optInt("needUpgrade") == 1;
            addAbility = dataJSON.optString("addAbility");
            nextSectionId = dataJSON.optString("nextSectionId");
            isMaxSectionId = dataJSON.optInt("isMaxSectionId") == 1;
            isPass = dataJSON.optInt("isPass") == 1;
            // currentLevel is kept as a string, and nextSectionId is "" when there is no next
            // section key.
            currentLevel = dataJSON.optString("currentLevel");
            evaluateResultUrl = dataJSON.optString("evaluateResultUrl");
            shareUrl = dataJSON.optString("shareUrl");
            shareCoin = dataJSON.optInt("shareCoin");
            isExperience = dataJSON.optInt("isExperience") == 1;
            defaultCoin = dataJSON.optInt("defaultCoin");
            defaultIntegral = dataJSON.optInt("defaultIntegral");
            shareDays = dataJSON.optInt("shareDays");

            // A "finishAward" that is absent, JSON null or not an object leaves finishAward
            // null, so FinishAward never gets a null argument.
            if (dataJSON.optJSONObject("finishAward") != null) {
                finishAward = new FinishAward(dataJSON.optJSONObject("finishAward"));
            }
        }
    }

    public static class FinishAward implements Serializable{

        /**
         * coin and integral default to 0 when absent.
         */
        public FinishAward(JSONObject jsonObject) {
            coin = jsonObject.optInt("coin");
            integral = jsonObject.optInt("integral");

            // integralLevel stays null when the key is absent; a JSON null value passes has() and
            // hands null to IntegralLevel.
            if (jsonObject.has("integralLevel")) {
                integralLevel = new IntegralLevel(jsonObject.optJSONObject("integralLevel"));
            }
        }

        /**
         * 学豆
         */
        public int coin;

        /**
         * 学校积分
         */
        public int integral;

        /**
         * 等级相关
         */
        public IntegralLevel integralLevel;
    }
}
