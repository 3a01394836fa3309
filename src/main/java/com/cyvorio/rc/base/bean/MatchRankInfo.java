/*
 * Decodes a player's standing in a match from "data": attempt count, ids, type flags, the latest
 * and best scores, and a rank list URL.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.utils.ApiUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class MatchRankInfo extends DataResponse implements Serializable {
    public int tryTimes;
    public int matchId;
    public ScoreInfo latestScore, bestScore;
    public String rankListUrl;
    public int matchType;
    public int isReMatch;
    public int arenaType;
    public int arenaId;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject resultdata = jo.optJSONObject("data");
        tryTimes = resultdata.optInt("tryTimes");
        matchId = resultdata.optInt("matchId");
        // The query from ApiUrls.getCommonFormQuery() is appended to the server URL. With no
        // rankListUrl key, optString gives an empty string and the result is only that query.
        rankListUrl = resultdata.optString("rankListUrl") + ApiUrls.getCommonFormQuery();
        JSONObject temp = resultdata.optJSONObject("latestScore");
        // Each score stays null when its object is absent, so callers must check before reading
        // it.
        if (temp != null){
            latestScore = new ScoreInfo(temp);
        }
        temp = resultdata.optJSONObject("bestScore");
        if (temp != null){
            bestScore = new ScoreInfo(temp);
        }
        matchType = resultdata.optInt("ssmatchType", 0);
        isReMatch = resultdata.optInt("isReMatch", 0);

        arenaType = resultdata.optInt("arenaType");
        arenaId = resultdata.optInt("arenaId");
    }

    /**
     * Accuracy and time spent for one attempt, with 0 for missing keys.
     */
    public static class ScoreInfo implements Serializable {
        public int rightRate;
        public int spendTime;
        public ScoreInfo(JSONObject jo){
            rightRate = jo.optInt("rightRate");
            spendTime = jo.optInt("spendTime");
        }
    }
}
