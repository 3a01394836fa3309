/*
 * Reads the top-level "code" string of a response, not a field inside "data".
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class CodeInfo extends DataResponse {

    public String code;
    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        code = jo.optString("code");
    }
}
