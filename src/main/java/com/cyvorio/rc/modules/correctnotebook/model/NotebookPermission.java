/*
 * Reads the correction-permission response: after the base parse, the "data" object supplies the
 * allow flag, show and buy types, coin and score balances, activity value, question counts and
 * payment status. Missing integer keys fall back to 0. If "data" is absent, every field keeps its
 * default.
 */
package com.cyvorio.rc.modules.correctnotebook.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 错题本权限
 *
 */

public class NotebookPermission extends DataResponse implements Serializable {

    public static int SHOW_TYPE_ONE = 1;// 1、订正作业(免费学生)
    public static int SHOW_TYPE_TWO = 2;// 2、订正作业(付费学生)
    public static int SHOW_TYPE_THREE = 3;// 3、订正作业(withoutVip)

    public static int BUY_TYPE_ONE = 1;// 一键订正
    public static int BUY_TYPE_TWO = 2;// 错题订正

    public boolean allowed;// 是否允许操作订正作业 true/false
    public int showType;// 展示状态1、订正作业(免费学生)；2、订正作业(付费学生)；3、订正作业(withoutVip)

    public int coin;// 已购错题本或者作业图片的学生用户金币数
    public int score;// 已购错题本或者作业图片的学生用户学豆数
    public int vipCoin;// 已购错题本或者作业图片的学生会员用户金币数
    public int vipScore;// 已购错题本或者作业图片的学生会员用户学豆数

    public double activeValue;// 活跃度

    public int correctCount;// 该生的订正题总数
    public int totalCount;// 该生的题总数

    public int exerciseTotalCount;// 作业来源题目总数
    public int notebookTotalCount;// 错题来源题目总数

    public boolean isExerciseVip;// 是否为开通vip的学生
    public int buyType;// 1:一键订正 2:错题订正
    public int payStatus;// 是否支付过该套订正题 "payStatus ：0:未订阅 1: 已订阅"

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // Only a value whose string form is exactly "1" counts as allowed; "true", "0" or a
            // missing key all give false.
            allowed = data.optString("isAllowed").equals("1");
            showType = data.optInt("showType");

            coin = data.optInt("coin");
            score = data.optInt("score");
            vipCoin = data.optInt("vipCoin");
            vipScore = data.optInt("vipScore");

            // Unlike the integer fields, optDouble returns NaN rather than 0 when the key is
            // missing or not numeric, so an absent activeValue is NaN.
            activeValue = data.optDouble("activeValue");

            correctCount = data.optInt("correctCnt");
            totalCount = data.optInt("totalCnt");

            exerciseTotalCount = data.optInt("exerciseTotalCnt");
            notebookTotalCount = data.optInt("notebookTotalCnt");

            // True only for the integer value 1; any other number or a missing key gives false.
            isExerciseVip = data.optInt("isExerciseVip") == 1;
            buyType = data.optInt("buyType");
            payStatus = data.optInt("payStatus");
        }
    }
}
