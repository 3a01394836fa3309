/*
 * Reads the current and maximum manual values from the top level of the response after the base
 * parse; a missing key gives 0.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class ManualValueInfo extends DataResponse {

    public int manualValue;
    public int maxManualValue;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        manualValue = jsonObject.optInt("manualValue");
        maxManualValue = jsonObject.optInt("maxManualValue");
    }

}
