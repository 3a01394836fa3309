/*
 * Reads filePath from the reply's "data" object after the base response fields are parsed.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class FilePathInfo extends DataResponse {
    public String filePath;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        filePath = jsonObject.optJSONObject("data").optString("filePath");
    }
}
