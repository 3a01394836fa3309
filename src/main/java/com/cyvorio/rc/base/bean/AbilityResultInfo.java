/*
 * Decodes the result of an ability training round from "data": success flag, accuracy, time,
 * ability gain, level-up and vip flags, reward coins, and the current and next cards. Both cards
 * are created whenever data exists but are parsed only if their keys are present. A missing card
 * is therefore an object whose isEmpty() returns true, not null.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class AbilityResultInfo extends DataResponse implements Serializable {
    public boolean success; // 1 成功,0 失败
    public float rightRate;
    public float spendTime;// 用时
    public int abilityIncrease;// 能力值增加
    public boolean isLevelUp;// 是否升级了
    public int coin;
    public boolean isAbilityVip; //是否是绿钻探花
    public AbilityCardInfo currentAbilityCard;// 当前卡片数据

    public AbilityCardInfo nextAbilityCard;// 下个卡片数据

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
            success = data.optInt("success") == 1;
            // optDouble gives NaN when rightRate is missing, so this float can be NaN.
            rightRate = (float) data.optDouble("rightRate");
            spendTime = data.optLong("spendTime");
            abilityIncrease = data.optInt("abilityIncrease");
            isLevelUp = data.optInt("isLevelUp") == 1;
            isAbilityVip = data.optInt("isAbilityVip") == 1;
            currentAbilityCard = new AbilityCardInfo();
            if (data.has("currentAbilityCard"))
                currentAbilityCard.parse(data
                        .optJSONObject("currentAbilityCard"));
            nextAbilityCard = new AbilityCardInfo();
            if (data.has("nextAbilityCard"))
                nextAbilityCard.parse(data.optJSONObject("nextAbilityCard"));
            if (data.has("reward")) {
                JSONObject reward = data.optJSONObject("reward");
                // coin keeps 0 when the response has no reward object.
                this.coin = reward.optInt("coin");
            }
        }
    }
}
