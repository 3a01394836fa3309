/*
 * Reads the parent-prize reply after the base class parses it. Status and text come from
 * "data.award", and the shared show flag comes from "data.show".
 */
package com.cyvorio.rc.modules.parentreward.beans;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 在线家长奖励信息
 */
public class OnlineParentPrizeInfo extends DataResponse implements Serializable {
    /**
     * Static, so each parse that finds "data" overwrites it for every reader of this class.
     */
    public static boolean isShow;

    public int status;
    public String txt;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // "award" may be missing even when "data" is present.
            JSONObject prizeObj = data.optJSONObject("award");
            if (prizeObj != null) {
                status = prizeObj.optInt("status");
                txt = prizeObj.optString("txt");
            }
            // A missing "show" reads as 0, which gives false.
            isShow = data.optInt("show") == 1;
        }

    }
}
