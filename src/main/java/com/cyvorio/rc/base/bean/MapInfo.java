/*
 * Parses one map's detail response. parse hands the envelope to BaseMapResult, then reads map
 * identity, download, progress and reward fields from "data", followed by its level and treasure
 * arrays. Each level becomes a LevelItem built straight from its JSON object, and each treasure
 * becomes a TreasureItem, which runs the DataResponse parse on that element too. Any JSONException
 * raised while reading is swallowed, so fields set before it keep their values and later ones stay
 * at their defaults.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class MapInfo extends BaseMapResult implements Serializable {
    public String mapId;
    public String mapName;
    public String productId;//地图所属商品id
    public String mapVersion;//地图版本
    public String mapMd5;//地图md5

    public String mapUrl;
    public int keyCount;//钥匙数
    public int curLevel;//玩家当前的地图等级

    public boolean isBuy;//用户是否已购买该地图
    public int medalStatus;

    public List<LevelItem> levelList; //关卡信息

    public int passRewardType;
    public int passRewardCount;//奖品数量
    public List<TreasureItem> treasureList;//宝箱列表
    public String medalTitle;//奖品描述
    public String mapPlot;//剧情描述

    public int passProgress;//通关进度信息
    public int totalGuessProgress;

    public String reservedText; // 保留字
    public String reservedTextTwo;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        try {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null) {
                return;
            }
            mapId = dataObj.optString("mapId");
            mapName = dataObj.optString("mapName");
            productId = dataObj.optString("productId");
            mapVersion = dataObj.optString("mapVersion");
            mapMd5 = dataObj.optString("mapMd5");
            mapUrl = dataObj.optString("mapUrl");

            keyCount = dataObj.optInt("keyCount");
            curLevel = dataObj.optInt("curLevel");
            // Any nonzero value counts as bought; a missing key reads as 0, so false.
            isBuy = dataObj.optInt("isBuy") != 0;
            medalStatus = dataObj.optInt("medalStatus");

            passProgress = dataObj.optInt("passProgress");
            totalGuessProgress = dataObj.optInt("totalGuessProgress");

            passRewardType = dataObj.optInt("passRewardType");
            passRewardCount = dataObj.optInt("passRewardCount");//奖品数量

            medalTitle = dataObj.optString("medalTitle");//奖品描述
            mapPlot = dataObj.optString("mapPlot");

            // getJSONArray throws JSONException when "levelList" is missing or not an array, and
            // the catch below then ends parsing, so treasureList is left null in that case too; an
            // empty array leaves levelList null.
            JSONArray levelArray = dataObj.getJSONArray("levelList");
            if (levelArray != null && levelArray.length() > 0) {
                levelList = new ArrayList<>();
                for (int i = 0; i < levelArray.length(); i++) {
                    LevelItem levelItem = new LevelItem(levelArray.optJSONObject(i));
                    levelList.add(levelItem);
                }
            }

            // Same rule as for the level list: a missing "treasureList" throws and ends parsing,
            // and an empty one leaves treasureList null.
            JSONArray treasureArray = dataObj.getJSONArray("treasureList");
            if (treasureArray != null && treasureArray.length() > 0) {
                treasureList = new ArrayList<>();
                for (int i = 0; i < treasureArray.length(); i++) {
                    TreasureItem treasureItem = new TreasureItem(treasureArray.optJSONObject(i));
                    treasureList.add(treasureItem);
                }
            }

        } catch (JSONException e) { }
    }

    /**
     * Static, so it can be made without a MapInfo; its constructor runs parse, which first lets
     * DataResponse read the element object and then copies the chest fields.
     */
    public static class TreasureItem extends DataResponse implements Serializable {
        public String id; //宝箱id
        public String afterLevel; //宝箱在哪一关之后
        public int type;
        public int status; //宝箱状态
        public int count;  //数量

        public TreasureItem(JSONObject jsonObject) {
            parse(jsonObject);
        }

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            id = jsonObject.optString("id");
            type = jsonObject.optInt("type");
            afterLevel = jsonObject.optString("afterLevel");
            status = jsonObject.optInt("status");
            count = jsonObject.optInt("count");
        }
    }

    /**
     * Non-static inner class, so each LevelItem keeps a reference to the MapInfo that built it;
     * absent keys read as 0, false or the empty string.
     */
    public class LevelItem implements Serializable {
        public int levelId;
        public int status;
        public boolean unlocked; // 是否可用
        public int guessed; // 已猜次数
        public int missionNum; //内容数
        public boolean isDemo; // 是否是免费关（体验关）
        public String friendHeadPhoto;

        public LevelItem(JSONObject jsonObject) {
            levelId = jsonObject.optInt("levelId");
            unlocked = jsonObject.optBoolean("unlocked");
            isDemo = jsonObject.optBoolean("isDemo");
            guessed = jsonObject.optInt("guessed");
            status = jsonObject.optInt("status");
            missionNum = jsonObject.optInt("missionNum");
            friendHeadPhoto = jsonObject.optString("friendHeadPhoto");
        }
    }
}
