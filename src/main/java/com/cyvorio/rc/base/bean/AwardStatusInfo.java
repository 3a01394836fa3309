/*
 * Reads an award's status from the reply's "data" object: two flags, coin and card counts, and a
 * join status.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class AwardStatusInfo extends DataResponse implements Serializable {

    public boolean hasReceived;

    public boolean canGetAward;

    public int coin;

    public int physicalCard;

    public int joinStatus;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            // Each flag is true only when the number is exactly 1; 0, 2 or a missing key all give
            // false.
            this.hasReceived = dataObj.optInt("isGet") == 1;
            this.canGetAward = dataObj.optInt("canGetAward") == 1;
            this.coin = dataObj.optInt("coin");
            this.physicalCard = dataObj.optInt("physicalCard");
            this.joinStatus = dataObj.optInt("joinStatus");
        }
    }
}
