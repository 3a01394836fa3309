package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PkIdResult extends DataResponse {
    public int pkId;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        // The "data" key must hold an object; a non-object value makes optJSONObject return null
        // and is skipped.
        if (jsonObj.optJSONObject("data") != null) {
            pkId = jsonObj.optJSONObject("data").optInt("pkId");
        }
    }
}
