/*
 * Holds one role and its current level state as parsed from a JSON object, plus sex-specific image
 * URLs. The getters that pick an image ask AppUtils.getUserInfo() on every call, so the answer
 * follows the current user's sex value rather than anything stored here. isUnplayed combines the
 * parsed new-role flag with a preference keyed by roleId. The no-argument constructor leaves every
 * field at its default except mood.
 */
package com.cyvorio.rc.modules.reading.level;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.modules.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色信息
 */
public class RoleInfo implements Serializable {

    public String roleId;
    public String name;
    public int maxLevel;
    public String description;

    public int level; //等级
    public String levelName; //等级名
    public String levelDescription;//等级描述
    public boolean needUpgrade; //是否需要升级
    public int coin; //升级需要的金币
    public String upgradeName; //升级名称
    public int bookCount; //当前等级的书籍总数
    public int readBookCount;//当前阅读的书籍数
    public int finishCount;
    public int needAllBookCount;//需要完成的书籍数量
    public int propCount;
    /**
     * Kept as a string, unlike the other counts, so it holds whatever text the "unlockCnt" value
     * converts to.
     */
    public String unlockCount;
    public int awardType;
    public int awardCount;
    public boolean done; //当前等级是否完成
    public int havePropCount;

    public String isVip;
    private boolean newRole;
    /**
     * Set from "mood" by the parsing constructor and to 2 by the empty one.
     */
    public int mood; //心情

    private String boyLevelAvatarUrl;
    private String girlLevelAvatarUrl;
    public String boyLevelImgUrl;
    public String girlLevelImgUrl;
    public String disabledLevelAvatarUrl; //未解锁头像地址
    private String boyRoleAvatarUrl;
    private String girlRoleAvatarUrl;
    public String disabledRoleAvatarUrl; //未解锁角色头像地址
    public ArrayList<AvatarProp> propList;
    public String boyLevelAvatarUrlNew;
    public String girlLevelAvatarUrlNew;
    public String disabledLevelAvatarUrlNew;
    private String disabledGirlLevelImgUrl;
    private String disabledBoyLevelImgUrl;
    private String boyHeadImg;
    private String girlHeadImg;
    public String levelLogo;
    public int canGainAchieveNum;

    /**
     * Missing keys fall back to "" for strings and 0 for ints through the opt methods, so absent
     * data only throws for "propList".
     */
    public RoleInfo(JSONObject jsonObject) {
        roleId = jsonObject.optString("roleId");
        name = jsonObject.optString("name");
        maxLevel = jsonObject.optInt("maxLevel");
        description = jsonObject.optString("decription");
        isVip = jsonObject.optString("isVip");
        // Boolean flags here are on only for the exact value 1: "isNew": 2 or a missing key both
        // give false.
        newRole = jsonObject.optInt("isNew") == 1;



        level = jsonObject.optInt("level");
        levelName = jsonObject.optString("levelName");
        levelDescription = jsonObject.optString("levelDescription");
        needUpgrade = jsonObject.optInt("isNeedUpgrade") == 1;
        coin = jsonObject.optInt("coin");
        upgradeName = jsonObject.optString("upgradeName");
        bookCount = jsonObject.optInt("bookCnt");
        readBookCount = jsonObject.optInt("readBookCnt");
        finishCount = jsonObject.optInt("finishCnt");
        needAllBookCount = jsonObject.optInt("needAllBookCnt");
        propCount = jsonObject.optInt("propCnt");
        // optString converts numbers as well, so "unlockCnt": 3 is stored as "3".
        unlockCount = jsonObject.optString("unlockCnt");
        awardType = jsonObject.optInt("awardType");
        awardCount = jsonObject.optInt("awardCnt");
        done = jsonObject.optInt("isDone") == 1;
        mood = jsonObject.optInt("mood");
        havePropCount = jsonObject.optInt("havePropCnt");
        boyLevelAvatarUrl = jsonObject.optString("boyLevelAvatorUrl");
        girlLevelAvatarUrl = jsonObject.optString("girlLevelAvatorUrl");
        boyLevelImgUrl = jsonObject.optString("boyLevelImgUrl");
        girlLevelImgUrl = jsonObject.optString("girlLevelImgUrl");
        boyLevelImgUrl = jsonObject.optString("boyLevelImgUrl");
        disabledLevelAvatarUrl = jsonObject.optString("disabledLevelAvatorUrl");
        boyRoleAvatarUrl = jsonObject.optString("boyRoleAvatorUrl");
        girlRoleAvatarUrl = jsonObject.optString("girlRoleAvatorUrl");
        disabledRoleAvatarUrl = jsonObject.optString("disableRoleAvatorUrl");

        // Created before the loop, so it exists and is empty when the array has no elements.
        propList = new ArrayList<>();
        boyLevelAvatarUrlNew = jsonObject.optString("boyLevelAvatorUrlNew");
        girlLevelAvatarUrlNew = jsonObject.optString("girlLevelAvatorUrlNew");
        disabledLevelAvatarUrlNew = jsonObject.optString("disabledLevelAvatorUrlNew");
        disabledGirlLevelImgUrl = jsonObject.optString("disabledGirlLevelImgUrl");
        disabledBoyLevelImgUrl = jsonObject.optString("disabledBoyLevelImgUrl");
        boyHeadImg = jsonObject.optString("boyHeadImg");
        girlHeadImg = jsonObject.optString("girlHeadImg");
        levelLogo = jsonObject.optString("levelLogo");
        newRole = jsonObject.optInt("isNew") == 1;
        canGainAchieveNum = jsonObject.optInt("canGainAchieveNum");
        // The "propList" array must be present; without it optJSONArray returns null and length()
        // throws a NullPointerException.
        JSONArray jsonArray = jsonObject.optJSONArray("propList");
        for (int i = 0; i < jsonArray.length(); i++) {
            AvatarProp prop = new AvatarProp(jsonArray.optJSONObject(i));
            propList.add(prop);
        }
    }

    public RoleInfo() {
        // Mood is the only value this constructor sets; string fields stay null here rather than
        // "".
        mood = 2;
    }

    public String getAvatarUrl(){
        // Only the exact string "1" selects the girl variant; any other sex value, null included,
        // falls through to the boy URL.
        if ("1".equals(AppUtils.getUserInfo().sex)) {
            return girlLevelAvatarUrl;
        }
        return boyLevelAvatarUrl;
    }

    /**
     * Same choice as getAvatarUrl, made over the level image fields instead of the level avatar
     * fields.
     */
    public String getLevelImgUrl(){
        if ("1".equals(AppUtils.getUserInfo().sex)) {
            return girlLevelImgUrl;
        }
        return boyLevelImgUrl;
    }

    /**
     * Disabled level images are chosen by sex here, while disabledLevelAvatarUrl has a single
     * value for both.
     */
    public String getDisabledLevelImgUrl(){
        if ("1".equals(AppUtils.getUserInfo().sex)) {
            return disabledGirlLevelImgUrl;
        }
        return disabledBoyLevelImgUrl;
    }

    public String getHeadImg(){
        if ("1".equals(AppUtils.getUserInfo().sex)) {
            return girlHeadImg;
        }
        return boyHeadImg;
    }

    public boolean isUnplayed() {
        // For roleId "7" the key is "reading_not_played_role_7", read with true as the default, so
        // a new role counts as unplayed until that key holds false.
        return newRole && PrefsUtils.getBoolean("reading_not_played_role_" + roleId, true);
    }
}
