/*
 * Stores the showNew flag from "data" (1 means true) in a static field shared by every instance,
 * so the last parse wins.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 新功能数据
 */

public class NewFeatureData extends DataResponse implements Serializable {
    public static boolean showNew = false;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        showNew = data.optInt("showNew") == 1;
    }
}
