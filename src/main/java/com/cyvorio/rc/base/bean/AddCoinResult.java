package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Reads how many coins were added from the "data" object of the response.
 */
public class AddCoinResult extends DataResponse implements Serializable {

    public int addCoin;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject jsonData = jsonObject.optJSONObject("data");
            // A non-null response without "data" still fails here, since jsonData is not checked.
            addCoin = jsonData.optInt("addCoin");
        }
    }
}
