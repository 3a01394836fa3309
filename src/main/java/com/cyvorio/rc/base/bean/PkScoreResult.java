package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * PK结算的数据
 */
public class PkScoreResult extends DataResponse implements Serializable {

    //PK结果
    public int pkResult;
    //PK后的总分数
    public int score;
    public int payStatus;
    //周周赛总分
    public int weekScore;
    //全国周周成绩排名
    public int nationalWideRanking;
    //不由 parse 填充
    public int extraValue;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Reads every field from the nested "data" object; a response without it, such as a
        // refusal, leaves them at 0. extraValue is left as set elsewhere.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        pkResult = data.optInt("pkResult");
        score = data.optInt("score");
        payStatus = data.optInt("payStatus");
        weekScore = data.optInt("weekScore");
        nationalWideRanking = data.optInt("nationalWideRanking");
    }
}
