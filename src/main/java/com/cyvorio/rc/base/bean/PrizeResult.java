/*
 * Fills the inherited prizeType, prizeName and prizeCount from the "data" object's prizeType,
 * prizeTitle and prizeNum. Without "data" the values set by the superclass stay.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

public class PrizeResult extends LotteryPrize {

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject object = json.optJSONObject("data");
        if (object != null) {
            prizeType = object.optInt("prizeType");
            prizeName = object.optString("prizeTitle");
            prizeCount = object.optInt("prizeNum");
        }
    }

}
