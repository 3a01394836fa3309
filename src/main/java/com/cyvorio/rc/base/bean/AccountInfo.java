/*
 * Parses a user's account figures from the reply's "data" object: coin and score totals, their vip
 * counterparts, right and total answer counts, the two accompany flags and pay status. Each value
 * is read with optInt, so a missing or non-numeric key gives 0, and a reply without "data" leaves
 * every field at 0.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountInfo extends DataResponse implements Serializable {
    //金币
    public int coin;
    //积分
    public int score;

    //vip金币
    public int vipCoin;
    //vip积分
    public int vipScore;

    //正确题数
    public int rightCnt;
    //总题数
    public int allCnt;

    //是否陪做
    public int isAccompany;

    //是否可以陪做
    public int isAllowed;

    public int payStatus;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if(jsonData!=null){
            coin = jsonData.optInt("coin");
            score = jsonData.optInt("score");
            vipCoin = jsonData.optInt("vipCoin");
            vipScore = jsonData.optInt("vipScore");
            rightCnt = jsonData.optInt("rightCnt");
            allCnt = jsonData.optInt("allCnt");
            isAccompany = jsonData.optInt("isAccompany");
            isAllowed = jsonData.optInt("isAllowed");
            payStatus = jsonData.optInt("payStatus");
        }
    }
}
