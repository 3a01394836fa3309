/*
 * Parses a delivery address from "data.addressInfo" after the envelope parse. The address holds a
 * name, mobile, province, city, the distinct field and a street address, and toString renders all
 * six fields.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class LivingAddressInfo extends DataResponse implements Serializable {
    public String name;
    public String mobile;
    public String province;
    public String city;
    /**
     * Read from the JSON key "distinct" as it stands.
     */
    public String distinct;
    public String address;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A missing "data" or addressInfo leaves every field unset.
        JSONObject outer = json.optJSONObject("data");
        JSONObject data = outer == null ? null : outer.optJSONObject("addressInfo");
        if (data != null) {
            name = data.optString("name");
            mobile = data.optString("mobile");
            province = data.optString("province");
            city = data.optString("city");
            distinct = data.optString("distinct");
            address = data.optString("address");
        }
    }

    @Override
    public String toString() {
        return "OnlineLivingAddressInfo{" +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", distinct='" + distinct + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
