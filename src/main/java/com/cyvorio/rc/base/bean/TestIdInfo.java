/*
 * Pulls a single testId string out of the nested "data" object. Without "data" testId stays null,
 * and a missing key gives "".
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class TestIdInfo extends DataResponse implements Serializable {

    public String testId;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            testId = data.optString("testId");
        }
    }

}
