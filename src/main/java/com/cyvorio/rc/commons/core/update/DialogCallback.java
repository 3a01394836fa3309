package com.cyvorio.rc.commons.core.update;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * The answer of the version check: the newest version ("1.2.3") and the rest of its data, which
 * is kept as its JSON text.
 */
public class DialogCallback extends DataResponse {

    public String version;
    private String json = "";

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            version = data.optString("version", null);
            json = data.toString();
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
