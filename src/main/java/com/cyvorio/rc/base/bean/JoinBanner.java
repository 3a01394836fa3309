/*
 * Reads a join banner's joined flag, background image and button text from "data".
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class JoinBanner extends DataResponse implements Serializable {

    public boolean isJoin;

    public String bgImg;

    public String btnText;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONObject dataObject = json.optJSONObject("data");
            // Expects "data" to be an object whenever the argument is non-null. isJoin is true
            // only for the integer 1.
            isJoin = dataObject.optInt("isJoin") == 1;
            bgImg = dataObject.optString("bgImg");
            btnText = dataObject.optString("btnText");
        }
    }
}
