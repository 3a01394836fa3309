/*
 * Reads coin, integral and strength-card counts plus a nested IntegralLevel from "data". When
 * "data" is not an object, all of them keep their defaults.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class IntegralInfo extends DataResponse {

    public int coin;
    public int integral;
    public int strengthCard;
    public IntegralLevel integralLevel;

    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);

        JSONObject dataJson = jsonobj.optJSONObject("data");
        if (dataJson != null) {
            coin = dataJson.optInt("coin");
            integral = dataJson.optInt("integral");
            strengthCard = dataJson.optInt("strengthCard");

            JSONObject levelJson = dataJson.optJSONObject("integralLevel");
            // levelJson is null when "integralLevel" is missing or not an object, and it is passed
            // to IntegralLevel unchanged.
            integralLevel = new IntegralLevel(levelJson);
        }
    }
}
