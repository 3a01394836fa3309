/*
 * Reads cardDesc from data.treasure. cardDesc stays null when "data" or "treasure" is absent, and
 * either key must hold an object when present.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class TreasureInfo extends DataResponse {
    public String cardDesc;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject.has("treasure")) {
                JSONObject object = dataObject.optJSONObject("treasure");
                cardDesc = object.optString("cardDesc");
            }
        }
    }
}
