/*
 * Reads the power-card count and the manual value from the top-level response object after base
 * parsing; missing keys give 0.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class PowerCardInfo extends DataResponse {
    public int powerCard;
    public int manualValue;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        powerCard = object.optInt("powerCard");
        manualValue = object.optInt("manualValue");
    }
}
