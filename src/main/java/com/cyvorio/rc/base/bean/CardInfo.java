package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class CardInfo extends DataResponse {
    public int coin;
    public int answerCardNum;
    public int tipCardNum;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        // Parsing starts only when "data" exists and is expected to be an object; a non-object
        // value throws.
        if (jsonObj.has("data")) {
            JSONObject data = jsonObj.optJSONObject("data");
            coin = data.optInt("coin");
            answerCardNum = data.optInt("answerCardNum");
            tipCardNum = data.optInt("tipCardNum");
        }
    }
}
