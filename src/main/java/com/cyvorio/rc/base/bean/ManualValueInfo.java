package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * Both values are read from the top level of the response and default to 0 when missing.
 */
public class ManualValueInfo extends DataResponse {

    public int manualValue;
    public int maxManualValue;

    @Override
    public void parse(JSONObject paramJSONObject) {
        super.parse(paramJSONObject);
        manualValue = paramJSONObject.optInt("manualValue");
        maxManualValue = paramJSONObject.optInt("maxManualValue");
    }

}
