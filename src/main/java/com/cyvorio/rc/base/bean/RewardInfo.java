/*
 * Parses reward rules and arranges them for display. lesson and total come from "data", and each
 * rule becomes a RewardItem. buildRewardItems then lays out one header followed by the type 0
 * rules, and a second header followed by the type 1 rules.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardInfo extends DataResponse implements Serializable {

    public int lesson;

    public int total;

    public List<RewardItem> rules = new ArrayList<>();

    public List<RewardItem> rewardItems = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // A missing "data" or "rules" leaves the fields and rules untouched.
            if (dataObject != null) {
                lesson = dataObject.optInt("lesson");
                total = dataObject.optInt("total");

                JSONArray rulesArray = dataObject.optJSONArray("rules");
                for (int i = 0; rulesArray != null && i < rulesArray.length(); i++) {
                    rules.add(new RewardItem(rulesArray.optJSONObject(i)));
                }
            }
            // Runs even when "data" is missing, so rules kept from an earlier parse are laid out
            // again.
            buildRewardItems();

        }
    }

    /**
     * Appends without clearing rewardItems. Example: rule types 1, 0, 1 give header, the type 0
     * rule, header, then both type 1 rules. Rules of any other type are left out, and an empty
     * rules list adds nothing.
     */
    public void buildRewardItems() {
        if (rules.size() > 0) {
            // Headers use type 3 and a name, leaving key null and coin and integral at 0.
            rewardItems.add(new RewardItem(3, "课堂奖励"));
            for (int i = 0; i < rules.size(); i++) {
                if (0 == rules.get(i).type) {
                    rewardItems.add(rules.get(i));
                }
            }
            rewardItems.add(new RewardItem(3, "作业奖励"));
            for (int i = 0; i < rules.size(); i++) {
                if (1 == rules.get(i).type) {
                    rewardItems.add(rules.get(i));
                }
            }
        }
    }

    public static class RewardItem {

        /**
         * Stays -1 only for an item built from a null object. A JSON-built item gets 0 when "type"
         * is missing.
         */
        public int type = -1;

        public String key;

        public String name;

        public int coin;

        public int integral;

        public RewardItem(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public RewardItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                key = jsonObject.optString("key");
                name = jsonObject.optString("name");
                coin = jsonObject.optInt("coin");
                integral = jsonObject.optInt("integral");
            }
        }
    }
}
