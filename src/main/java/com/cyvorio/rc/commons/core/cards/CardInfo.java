/*
 * Parses a card-count response: the framework's own parse runs first, then the counts are read
 * from the nested "data" object, and without that object the fields keep their previous values.
 */
package com.cyvorio.rc.commons.core.cards;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class CardInfo extends DataResponse {
    public int studyCards;
    public int cardGiveNum;
    public int cardBonusNum;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            studyCards = data.optInt("studyCards");
            cardGiveNum = data.optInt("cardGiveNum");
            cardBonusNum = data.optInt("cardGiveNum");
        }
    }
}
