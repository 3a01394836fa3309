/*
 * Reads the number of unfinished puzzles and one prize from "data" after DataResponse reads the
 * envelope.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PrizeResult2 extends DataResponse implements Serializable{

    public int noFinishedPuzzle;

    public Prize prize;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData != null) {
            noFinishedPuzzle = jsonData.optInt("nofinishedpuzzle");
            // A Prize is created whenever "data" exists, even without a "prize" object, in which
            // case its name and URL stay null and gainNum stays 0.
            prize = new Prize();
            JSONObject jsonPrize = jsonData.optJSONObject("prize");
            if (jsonPrize != null) {
                prize.goodsName = jsonPrize.optString("GoodsName");
                prize.gainNum = jsonPrize.optInt("gainNum");
                prize.shipUrl = jsonPrize.optString("shipUrl");
            }
        }
    }

    public class Prize implements Serializable {
        public String goodsName;
        public int gainNum;
        public String shipUrl;
    }
}
