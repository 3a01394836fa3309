package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 推送结果，pushSuccess 1推送成功
 */
public class PushResult extends DataResponse {

    public int pushSuccess;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Requires a "data" object in the response; a missing "pushSuccess" key reads as 0.
        int mlevel = jsonObject.optJSONObject("data").optInt("pushSuccess");
        pushSuccess = mlevel;

    }

}
