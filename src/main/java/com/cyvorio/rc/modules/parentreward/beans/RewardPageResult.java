/*
 * Holds the reward page. After the base parse, Gson maps "data" onto a temporary instance and
 * selected values are copied over. The earned cards and integral come from the nested "card"
 * object, and the not-yet-rewarded subjects come from "list".
 */
package com.cyvorio.rc.modules.parentreward.beans;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.solsabex.framework.data.DataResponse;

import java.util.List;

import org.json.JSONObject;

public class RewardPageResult extends DataResponse {

    private long integral;
    private List<RewardCardModel> rewardedCards;

    /**
     * Gson fills this list from the "list" key in "data", not from a key named after the field.
     */
    @SerializedName("list")
    private List<SubjectReward> unrewardCards;

    /**
     * parse copies values out of the parsed card but never stores the card itself, so this field
     * changes only through setCard.
     */
    private Card card;


    private String homeworkId;
    private int redirect;


    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            GsonBuilder gson = new GsonBuilder();
            // Gson fills the temporary's card, homeworkId, redirect and list directly; parse is
            // not run on it.
            RewardPageResult result = gson.create().fromJson(data.toString(), RewardPageResult.class);

            // Without a "card" object in "data", result.card is null and these fields are left as they are.
            if (result.card != null) {
                integral = result.card.integral;

                rewardedCards = result.card.awardMap;
            }

            // These three are copied even when their keys are absent from "data", so a missing key
            // sets null or 0 here.
            homeworkId = result.homeworkId;
            redirect = result.redirect;
            unrewardCards = result.getUnrewardCards();
        }
    }


    public long getIntegral() {
        return integral;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public List<RewardCardModel> getRewardedCards() {
        return rewardedCards;
    }

    public void setRewardedCards(List<RewardCardModel> rewardedCards) {
        this.rewardedCards = rewardedCards;
    }

    public List<SubjectReward> getUnrewardCards() {
        return unrewardCards;
    }

    public void setUnrewardCards(List<SubjectReward> unrewardCards) {
        this.unrewardCards = unrewardCards;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getRedirect() {
        return redirect;
    }

    public void setRedirect(int redirect) {
        this.redirect = redirect;
    }

    /**
     * Mirrors the "card" object in "data"; its "integral" and "awardMap" keys feed the outer
     * integral and rewardedCards.
     */
    class Card {
        long integral;
        List<RewardCardModel> awardMap;
    }
}
