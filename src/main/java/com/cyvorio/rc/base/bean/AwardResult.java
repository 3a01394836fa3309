/*
 * Fills the prize fields inherited from LotteryPrize using a nested "award" object, mapping the
 * server's award type onto prizeType and copying name and value.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

public class AwardResult extends LotteryPrize {

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject object = json.optJSONObject("award");
        if (object != null) {
            //奖励类型
            int jsonType = object.optInt("award_type");
            // Award type 3 maps to prizeType 2 and type 4 to prizeType 1. Any other value leaves
            // prizeType as the superclass parse set it.
            switch (jsonType) {
                case 3:
                    prizeType = 2;
                    break;
                case 4:
                    prizeType = 1;
                    break;
                default:
                    break;
            }
            prizeName = object.optString("award_name");
            prizeCount = object.optInt("award_value");
        }
    }

}
