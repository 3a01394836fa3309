/*
 * Reads a card type, a count and two card-usage flags from "data" and its nested "question"
 * object.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class QuestionCardInfo extends DataResponse {
    public int type;
    public int nums;
    public int useAnswerCard; //是否使用答案卡
    public int useTipCard;    //是否使用提示卡

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        if (jsonObj.has("data")) {
            JSONObject data = jsonObj.optJSONObject("data");
            type = data.optInt("type");
            nums = data.optInt("nums");
            JSONObject question = data.optJSONObject("question");
            // The flags are kept as the raw integers from "isUseAnswerCard" and "isUseTipCard",
            // not as booleans.
            useAnswerCard = question.optInt("isUseAnswerCard");
            useTipCard = question.optInt("isUseTipCard");
        }
    }
}
