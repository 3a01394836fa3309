/*
 * Reads how many coins a reply granted from its "data" object into addCoin, after the base class
 * has parsed the common response fields.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class AddCoinResult extends DataResponse implements Serializable {

    public int addCoin;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject jsonData = jsonObject.optJSONObject("data");
            // A response without "data", such as a refusal, leaves addCoin at 0.
            if (jsonData != null) {
                addCoin = jsonData.optInt("addCoin");
            }
        }
    }
}
