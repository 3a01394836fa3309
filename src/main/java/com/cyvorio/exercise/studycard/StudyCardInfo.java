/*
 * Holds a study card total, a bought count and a given count, parsed from the nested data object
 * of a response.
 */
package com.cyvorio.exercise.studycard;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class StudyCardInfo extends DataResponse {
    //学习卡数量
    public int studyCardCount;
    //已购买卡数量
    public int boughtCardCount;
    //赠送卡数量
    public int givenCardCount;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            // If data is missing, the counts keep their earlier values; missing keys give 0
            // through optInt.
            JSONObject jsonObject = data.optJSONObject("data");
            if (jsonObject != null) {
                studyCardCount = jsonObject.optInt("studyCards");
                boughtCardCount = jsonObject.optInt("cardBuyNum");
                givenCardCount = jsonObject.optInt("cardGiveNum");
            }
        }
    }
}
