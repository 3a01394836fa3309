/*
 * Parses contact details (telephone, class id, web URL and an address-required flag) from the
 * response's "data" object after the base envelope parse.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ContactInfo extends DataResponse implements Serializable {

    public String telephone;
    public String classId;
    public boolean needAddAddress;
    /**
     * Starts as "" so it is non-null before parse or when "data" is absent. A present "data"
     * overwrites it, again with "" if "webUrl" is missing.
     */
    public String webUrl = "";

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            telephone = data.optString("telephone");
            classId = data.optString("classId");
            webUrl = data.optString("webUrl");
            // Read from the key "isNeedAddAddress"; only the value 1 sets the flag.
            needAddAddress = data.optInt("isNeedAddAddress") == 1;
        }
    }
}
