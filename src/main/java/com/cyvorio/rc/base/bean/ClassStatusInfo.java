/*
 * Maps the "data" object of a class status response into string fields: an image, amounts gained
 * and remaining, class totals, prices, and coin and join numbers. parse runs the base parse first
 * and then copies each key as text.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class ClassStatusInfo extends DataResponse {

    public String image;

    public String joinWeek;

    public String knowsGained;

    public String starsGained;

    public String remainderClassNum;

    public String remainderKnow;

    public String remainderStars;

    public String allClassNum;

    public String totalPrice;

    public String unitPrice;

    public String tryClassRemainderNum;

    public String coinNum;

    public String joinNum;

    public String price;

    /**
     * Requires a non-null argument, because optJSONObject is called on it directly after the base
     * parse.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Fields keep their defaults when "data" is missing. Every value is kept as a string, so numeric fields need
        // parsing by callers.
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        // Three fields use different JSON keys: image comes from "img", knowsGained from
        // "getKnows" and starsGained from "getStars". Absent keys become empty strings through
        // optString.
        image = jsonData.optString("img");
        joinWeek = jsonData.optString("joinWeek");
        knowsGained = jsonData.optString("getKnows");
        starsGained = jsonData.optString("getStars");
        remainderClassNum = jsonData.optString("remainderClassNum");
        remainderKnow = jsonData.optString("remainderKnow");
        remainderStars = jsonData.optString("remainderStars");
        allClassNum = jsonData.optString("allClassNum");
        totalPrice = jsonData.optString("totalPrice");
        unitPrice = jsonData.optString("unitPrice");
        tryClassRemainderNum = jsonData.optString("tryClassRemainderNum");
        coinNum = jsonData.optString("coinNum");
        price = jsonData.optString("price");
        joinNum = jsonData.optString("joinNum");
    }
}
