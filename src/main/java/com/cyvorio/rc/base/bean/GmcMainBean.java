/*
 * Reads the match's progress text and reward status from the reply's "data" object, after the base
 * response has parsed its part.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * The progress of the match and its reward.
 */
public class GmcMainBean extends DataResponse implements Serializable {
    public String progress;
    public int rewardStatus;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Missing keys give "" and 0, the org.json defaults.
        progress = data.optString("progress");
        rewardStatus = data.optInt("rewardStatus");
    }
}
