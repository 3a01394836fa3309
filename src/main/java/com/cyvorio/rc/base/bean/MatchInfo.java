/*
 * Reads a match's id, publish time, rule, section name and type from "data". Publish time comes
 * from the "mPubTime" key and the type from "ssmatchType".
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class MatchInfo extends DataResponse{
    public int matchId;
    public long publishTime;
    public String matchRule, sectionName;
    public int matchType;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject resultdata = jo.optJSONObject("data");
        matchId = resultdata.optInt("matchId", 0);
        publishTime = resultdata.optLong("mPubTime");
        matchRule = resultdata.optString("matchRule");
        sectionName = resultdata.optString("sectionName");
        matchType = resultdata.optInt("ssmatchType");
    }
}
