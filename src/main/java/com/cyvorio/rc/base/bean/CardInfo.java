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
        // Parsing starts only when "data" holds an object; without one (a failure, or a null or
        // non-object value) the counts stay 0.
        if (jsonObj.optJSONObject("data") != null) {
            JSONObject data = jsonObj.optJSONObject("data");
            coin = data.optInt("coin");
            answerCardNum = data.optInt("answerCardNum");
            tipCardNum = data.optInt("tipCardNum");
        }
    }
}
