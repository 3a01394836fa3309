/*
 * Parses an arena match result into flat public fields: the player's updated totals, the match
 * outcome, both players' per-match stats and the prize. parse lets the parent read the response
 * first, then stops at once if isAvailable() is false. Otherwise it walks "data" and its nested
 * "user", "pkDetail" (holding "user" and "opponent") and "prize" objects. Each branch is guarded,
 * so a missing branch leaves its fields untouched. Through the opt* calls, absent numeric keys
 * give 0 and absent string keys give "".
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import org.json.JSONObject;

/**
 * 竞技场对战结果实体类
 */
public class ArenaPkResultInfo extends DataResponse implements Serializable{

    /**
     * 当前用户信息
     */
    public int userCoin;
    public int userCups;
    public int userPencil;
    public int userRank;
    public int userLevel;

    /**
     * 对战结果类型
     */
    public String pkResult;

    /**
     * 当前玩家获奖杯
     */
    public int cups;

    /**
     * 盾数量
     */
    public int shield;

    /**
     * 升级信息
     */
    public int isLevelUp;

    /**
     * 当前用户信息
     */
    public String userName;
    public String userHeadPhoto;
    public boolean userVip;
    public String userSchool;
    public int userRightRate;
    public int userSpentTime;

    /**
     * 对手用户信息
     */
    public String opponentName;
    public String opponentHeadPhoto;
    public boolean opponentVip;
    public String opponentSchool;
    public int opponentRightRate;
    public int opponentSpentTime;

    /**
     * 奖励
     */
    public int prizeIntegral;
    public int prizeBox;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // The early return comes after super.parse, so the parent's fields are still set, but none
        // of this class's fields change when isAvailable() is false; a reused instance keeps the
        // values from its earlier parse.
        if (!isAvailable()) {
            return;
        }

        if (json.optJSONObject("data") != null) {
            JSONObject dataJSON = json.optJSONObject("data");
            // A key that holds JSON null passes has(), but optJSONObject then returns null. This
            // holds for "data", "user", "pkDetail", "opponent" and "prize", so each is checked for
            // null before it is read.
            if (dataJSON.optJSONObject("user") != null) {
                JSONObject userJSON = dataJSON.optJSONObject("user");
                userCoin = userJSON.optInt("coin");
                userCups = userJSON.optInt("cups");
                userPencil = userJSON.optInt("pencil");
                userRank = userJSON.optInt("rank");
                userLevel = userJSON.optInt("level");
            }

            // cups is read straight from "data" and is kept apart from userCups, which comes from
            // the data-level "user" object; the two are never combined here.
            pkResult = dataJSON.optString("pkResult");
            cups = dataJSON.optInt("cups");
            isLevelUp = dataJSON.optInt("isLevelUp");
            Logger.d("ArenaPkResultInfo", "isLevelUp: " + isLevelUp);
            shield = dataJSON.optInt("shield");

            if (dataJSON.optJSONObject("pkDetail") != null) {
                JSONObject pkDetailJSON = dataJSON.optJSONObject("pkDetail");

                // This "user" is the one nested under "pkDetail", not the data-level "user" read
                // above; the two fill different fields, so a key renamed in one object affects
                // only its own group.
                if (pkDetailJSON.optJSONObject("user") != null) {
                    JSONObject userJSON = pkDetailJSON.optJSONObject("user");
                    userName = userJSON.optString("name");
                    userSchool = userJSON.optString("school");
                    userRightRate = userJSON.optInt("rightRate");
                    userSpentTime = userJSON.optInt("spentTime");
                    userHeadPhoto = userJSON.optString("headPhoto");
                    // vip is read as a number and any non-zero value counts, e.g. 2 or -1 gives
                    // true, while a missing or non-numeric value becomes 0 and so false; the
                    // opponent's flag below follows the same rule.
                    userVip = userJSON.optInt("vip") != 0;
                }

                if (pkDetailJSON.optJSONObject("opponent") != null) {
                    JSONObject opponentJSON = pkDetailJSON.optJSONObject("opponent");
                    opponentName = opponentJSON.optString("name");
                    opponentSchool = opponentJSON.optString("school");
                    opponentRightRate = opponentJSON.optInt("rightRate");
                    opponentSpentTime = opponentJSON.optInt("spentTime");
                    opponentHeadPhoto = opponentJSON.optString("headPhoto");
                    opponentVip = opponentJSON.optInt("vip") != 0;
                }
            }

            if (dataJSON.optJSONObject("prize") != null) {
                JSONObject prizeJSON = dataJSON.optJSONObject("prize");

                // The prize fields are assigned only when "prize" is a JSON object; otherwise they
                // keep their previous values, which is 0 on a fresh instance.
                prizeIntegral = prizeJSON.optInt("integral");
                prizeBox = prizeJSON.optInt("box");
            }
        }
    }
}
