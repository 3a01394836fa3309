/*
 * Parses a response whose "data" object carries the student's coin and score balances, plain and
 * VIP, after the base parse. Missing keys read as 0, and a missing "data" leaves all four at their
 * defaults.
 */
package com.cyvorio.rc.modules.correctnotebook.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 错题本汇总信息
 *
 */

public class NotebookSummary extends DataResponse implements Serializable {

    public int coin;// 金币数量
    public int score;// 学豆数量
    public int vipScore;// vip学豆数量
    public int vipCoin;// vip金币数量

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            coin = data.optInt("coin");
            score = data.optInt("score");
            vipScore = data.optInt("vipScore");
            vipCoin = data.optInt("vipCoin");
        }
    }
}
