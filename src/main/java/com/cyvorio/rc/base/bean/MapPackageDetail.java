/*
 * Parses a map package detail response. After super.parse, every value is read from the "mapInfo"
 * object nested in "data", including the level and treasure lists. Objects and arrays are fetched
 * with the throwing get methods, while scalars use the opt methods. One catch around the whole
 * body swallows JSONException. A missing "data", "mapInfo", "levelList" or "treasureList"
 * therefore stops parsing at that point and keeps the fields set so far. TreasureInfo parses its
 * own entries through a parse override that its constructor calls.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 地图详情
 */
public class MapPackageDetail extends BaseMapResult implements Serializable {
    
    public String mapUrl;

    public List<LevelInfo> levels;
    public List<TreasureInfo> treasures;

    public String packageId;
    public String packageName;
    public int price;
    public String productId;
    public String title;
    public String productDesc;
    public int learnProgress;
    public int guessProgress;
    public int exchangeRatio;

    public int totalLearnProgress;
    public int totalGuessProgress;

    public String mapVersion;
    public String mapMd5;
    public int keyCount;
    public int curLevel;
    /**
     * Read from the JSON key "buyed" with optBoolean. It is false when the key is missing and also
     * accepts the strings "true" and "false".
     */
    public boolean bought;

    public int passRewardType;
    public int passRewardCount;

    public String medalTitle;

    public String mapSubtitle;
    public String mapNote;


    public int studyCards;
    public int cardGiveNum;
    public int cardBuyNum;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try {
            // getJSONObject throws when the key is missing or not an object. The throw goes
            // straight to the empty catch, so no field of this class gets assigned.
            JSONObject dataObj = json.getJSONObject("data");
            JSONObject mapInfoObj = dataObj.getJSONObject("mapInfo");
            packageId = mapInfoObj.optString("packageId");
            packageName = mapInfoObj.optString("packageName");
            productId = mapInfoObj.optString("productId");
            price = mapInfoObj.optInt("price");
            title = mapInfoObj.optString("title");
            productDesc = mapInfoObj.optString("productDesc");

            mapVersion = mapInfoObj.optString("mapVersion");
            mapMd5 = mapInfoObj.optString("mapMd5");
            mapUrl = mapInfoObj.optString("mapUrl");

            keyCount = mapInfoObj.optInt("keyCount");
            curLevel = mapInfoObj.optInt("curLevel");
            bought = mapInfoObj.optBoolean("buyed");

            guessProgress = mapInfoObj.optInt("guessProgress");
            learnProgress = mapInfoObj.optInt("learnProgress");

            totalGuessProgress = mapInfoObj.optInt("totalGuessProgress");
            totalLearnProgress = mapInfoObj.optInt("totalLearnProgress");
            passRewardType = mapInfoObj.optInt("passRewardType");
            passRewardCount = mapInfoObj.optInt("passRewardCount");

            medalTitle = mapInfoObj.optString("medalTitle");
            studyCards = mapInfoObj.optInt("studyCards");
            cardBuyNum = mapInfoObj.optInt("cardBuyNum");
            cardGiveNum = mapInfoObj.optInt("cardGiveNum");

            exchangeRatio = mapInfoObj.optInt("exchangeRatio");

            // getJSONArray throws instead of returning null. An absent "levelList" ends parsing
            // here and leaves both levels and treasures unset, while an empty array only leaves
            // levels null.
            JSONArray levelArray = mapInfoObj.getJSONArray("levelList");
            if (levelArray != null && levelArray.length() > 0) {
                levels = new ArrayList<>();
                for (int index = 0; index < levelArray.length(); ++index) {
                    LevelInfo mapLevelInfo = new LevelInfo(levelArray.optJSONObject(index));
                    levels.add(mapLevelInfo);
                }
            }
            JSONArray treasureArray = mapInfoObj.getJSONArray("treasureList");
            if (treasureArray != null && treasureArray.length() > 0) {
                treasures = new ArrayList<>();
                for (int index = 0; index < treasureArray.length(); ++index) {
                    TreasureInfo treasureInfo = new TreasureInfo(treasureArray.optJSONObject(index));
                    treasures.add(treasureInfo);
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * A non-static inner class, so it can only be created with an enclosing MapPackageDetail, as
     * parse does. Its booleans use optBoolean and are false when the key is missing.
     */
    public class LevelInfo implements Serializable {
        public int levelId;
        public boolean unlocked;
        public int missionNum;
        public int guessed;
        public int status;
        public boolean isDemo;
        public String friendHeadPhoto;

        public LevelInfo(JSONObject obj) {
            levelId = obj.optInt("levelId");
            unlocked = obj.optBoolean("unlocked");
            isDemo = obj.optBoolean("isDemo");
            guessed = obj.optInt("guessed");
            status = obj.optInt("status");
            missionNum = obj.optInt("missionNum");
            friendHeadPhoto = obj.optString("friendHeadPhoto");
        }
    }

    /**
     * The JSONObject constructor runs parse. After super.parse, parse reads treasureId from the
     * "id" key. The no-argument constructor leaves the fields unset until a later parse call.
     */
    public static class TreasureInfo extends DataResponse implements Serializable {
        public String treasureId;
        public String afterLevel;
        public int status;

        public TreasureInfo() {

        }

        public TreasureInfo(JSONObject jsonObject) {
            parse(jsonObject);
        }

        @Override
        public void parse(JSONObject object) {
            super.parse(object);
            treasureId = object.optString("id");
            afterLevel = object.optString("afterLevel");
            status = object.optInt("status");
        }
    }

}
