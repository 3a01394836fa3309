/*
 * Holds the outcome of a level exercise: pay and progress state, star totals, and coin and score
 * rewards for the base, paid and VIP cases. It also holds the current and next course-section ids
 * and the stars earned per knowledge point. All values are read from the response's nested "data"
 * object in a single parse pass.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关卡数据
 */
public class ExerciseInfo extends DataResponse implements Serializable {

    public int payStatus; //是否付费
    public int exerciseStatus; //练习状态
    public int totalStar; //总共需要多少颗星
    /**
     * parse never sets baseStar, so it stays 0 unless code outside this class assigns it.
     */
    public int baseStar = 0;
    public int totalKnowledgeStar; //总共需知识点星级
    public int myStar; //我的星级
    public int baseRewardCoin; //基础金币
    public int payRewardCoin; //付费奖励金币
    public int baseRewardScore; //基础奖励学力值
    public int payRewardScore; //vip奖励的学力值
    public int vipCoin;
    public int vipScore;
    public String thisCourseSectionId; // 用户本节课程id
    public String nextCourseSectionId; // 用户下一节课程id
    public int canBeginNextCourseSection; //能否开始下节课
    public boolean canBeginNewLevel; //能否开始新关卡
    public boolean hasGetAllCoins; //是否已获得全部金币

    /**
     * The list is created once with the object and parse only appends to it, so parsing twice into
     * the same instance doubles the entries.
     */
    public List<KnowledgeStar> knowledgeList = new ArrayList<>(); //知识点星星信息
    public static class KnowledgeStar implements Serializable {

        public String knowledgeName;
        public int knowledgeStar;

        public KnowledgeStar(JSONObject jo) {
            knowledgeName = jo.optString("knowledgeName");
            knowledgeStar = jo.optInt("knowledgeStar");
        }

    }

    /**
     * Every read goes through the "data" object without a null check, so a response missing it
     * throws; a missing "knowledgeList" array adds no entries.
     */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        payStatus = data.optInt("payStatus");
        exerciseStatus = data.optInt("exerciseStatus");
        // Any non-zero value, not only 1, counts as having all coins, whereas canBeginNewLevel
        // below needs exactly 1.
        hasGetAllCoins = data.optInt("hasGetAllCoins") == 0 ? false : true;
        totalStar = data.optInt("totalStar");
        totalKnowledgeStar = data.optInt("totalKnowledgeStar");
        myStar = data.optInt("myStar");
        baseRewardCoin = data.optInt("baseRewardCoin");
        payRewardCoin = data.optInt("payRewardCoin");
        baseRewardScore = data.optInt("baseRewardScore");
        payRewardScore = data.optInt("payRewardScore");
        vipCoin = data.optInt("vipCoin");
        vipScore = data.optInt("vipScore");
        thisCourseSectionId = data.optString("thisCourseSectionId");
        nextCourseSectionId = data.optString("nextCourseSectionId");
        canBeginNextCourseSection = data.optInt("canBeginNextCourseSection");
        canBeginNewLevel = data.optInt("canBeginNewLevel") == 1;
        JSONArray ja = data.optJSONArray("knowledgeList");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            // Each array slot must be an object, since a non-object slot passes null into the
            // KnowledgeStar constructor.
            KnowledgeStar knowledgeStar = new KnowledgeStar(ja.optJSONObject(i));
            knowledgeList.add(knowledgeStar);
        }
        // resultType and subjectType are declared after parse but are filled here like the rest.
        // subjectType is an int here, while QuestionListInfo reads its subjectType as a string.
        resultType = data.optInt("resultType");
        subjectType = data.optInt("subjectType");
    }

    public int resultType; // 1 常规练习, 3 重做
    public int subjectType;
}
