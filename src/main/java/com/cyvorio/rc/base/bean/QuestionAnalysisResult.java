/*
 * Reads the result of an answered question set from "data". It takes whether the set passed, the
 * question type, time spent, reward type and count, analysis type and audio URL. It also takes an
 * optional list of per-question analysis items. All fields keep their defaults, with passed false,
 * when "data" is missing.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <ul>
 * <li>passed 是否通过，１：通过</li>
 * <li>questionType 讲解类型</li>
 * <li>spendTime 耗时</li>
 * <li>rewardType 奖励类型</li>
 * <li>rewardCount 奖励量</li>
 * <li>analysisType 讲解分类</li>
 * <li>audioUrl 讲解语音</li>
 * <li>analysisList 讲解列表
 * <ul>
 * <li>questionId 习题ID</li>
 * <li>analysisType 讲解类型</li>
 * <li>isRight 是否正确</li>
 * <li>audioUrl 讲解url</li>
 * </ul>
 * </li>
 * </ul>
 */
public class QuestionAnalysisResult extends DataResponse implements Serializable {
    public boolean passed = false;

    public int questionType;
    public int spendTime;
    public int rewardType;
    public int rewardCount;
    public int analysisType;
    public String audioUrl;


    /**
     * One per-question analysis, read in the constructor. isRight is kept as the raw integer. It
     * is an inner class, so each item keeps a reference to its enclosing result.
     */
    public class AnalysisItem implements Serializable {
        public String questionId;
        public int analysisType;
        public int isRight;
        public String audioUrl;

        public AnalysisItem(JSONObject json) {
            questionId = json.optString("questionId");
            analysisType = json.optInt("analysisType");
            isRight = json.optInt("isRight");
            audioUrl = json.optString("audioUrl");
        }
    }

    public List<AnalysisItem> analysisList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        // passed is true only when "passed" reads as 1 through optInt, which also parses the
        // string "1".
        passed = data.optInt("passed") == 1;
        questionType = data.optInt("questionType");
        spendTime = data.optInt("spendTime");
        rewardType = data.optInt("rewardType");
        rewardCount = data.optInt("rewardCount");
        analysisType = data.optInt("analysisType");
        audioUrl = data.optString("audioUrl");


        // analysisList stays null when the key is absent. Otherwise it is rebuilt from the array
        // in order.
        if (data.has("analysisList")) {
            analysisList = new ArrayList<>();
            JSONArray array = data.optJSONArray("analysisList");
            for (int i = 0; i < array.length(); i++) {
                analysisList.add(new AnalysisItem(array.optJSONObject(i)));
            }
        }

    }
}
