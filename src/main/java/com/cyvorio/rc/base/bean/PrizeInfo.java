/*
 * Reads a prize's type and count from the reply's "data" object; a missing object leaves both
 * fields as they were.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PrizeInfo extends DataResponse implements Serializable {

    public String prizeType;

    public String prizeName;

    public int prizeNum;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            prizeType = dataObj.optString("prizeType");
            // prizeNum reads 0 when the key is absent.
            prizeNum = dataObj.optInt("prizeNum");
        }
    }
}
