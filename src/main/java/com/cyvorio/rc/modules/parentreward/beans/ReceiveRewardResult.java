/*
 * Holds the result of claiming a reward. After the base parse, Gson maps the "data" object onto a
 * temporary instance of this class, and its integral, cards, special and count values are copied
 * into this one.
 */
package com.cyvorio.rc.modules.parentreward.beans;

import com.google.gson.GsonBuilder;
import com.solsabex.framework.data.DataResponse;

import java.util.List;

import org.json.JSONObject;

public class ReceiveRewardResult extends DataResponse {

    private long integral;
    private List<RewardCardModel> cards;

    private int special;
    private int count;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // Without "data", every field keeps its earlier value.
        if (data != null) {
            // Gson fills fields by their Java names, so the keys read are "integral", "cards",
            // "special" and "count". A key absent from "data" leaves 0 or null in the temporary,
            // and that value is copied over.
            GsonBuilder gson = new GsonBuilder();
            ReceiveRewardResult result = gson.create().fromJson(data.toString(), ReceiveRewardResult.class);
            integral = result.integral;
            cards = result.cards;
            special = result.special;
            count = result.count;
        }
    }


    public long getIntegral() {
        return integral;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<RewardCardModel> getCards() {
        return cards;
    }

    public void setCards(List<RewardCardModel> cards) {
        this.cards = cards;
    }

}
