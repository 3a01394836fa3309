/*
 * Holds one award read from a server JSON reply; after the base parse, parse copies type, name,
 * value and time from the nested "award" object.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class AwardInfo extends DataResponse implements Serializable {

    public int awardType;

    public String awardName;

    public int awardValue;

    public long awardTime;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Unlike the sibling beans, the fields come from "award", not "data"; when it is absent
        // every field keeps its previous value.
        JSONObject dataObj = json.optJSONObject("award");
        if (dataObj != null) {
            awardType = dataObj.optInt("award_type");
            awardName = dataObj.optString("award_name");
            awardValue = dataObj.optInt("award_value");
            awardTime = dataObj.optLong("award_time");
        }
    }
}
