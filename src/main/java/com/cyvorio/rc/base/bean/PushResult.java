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
        // A missing "data" object or "pushSuccess" key reads as 0.
        JSONObject data = jsonObject.optJSONObject("data");
        pushSuccess = data != null ? data.optInt("pushSuccess") : 0;

    }

}
