/*
 * Parses one unit's level map: progress and payment state, map-image archive descriptors, a top
 * content summary and the per-level details. parse runs the base-class parse and, only when "data"
 * exists, fills the scalar fields, builds content, then appends one MapUrl and one LevelItem per
 * element of "mapUrls" and "levelList". Each LevelItem normalises its level type while it is
 * built, so any item parsed from a non-null object ends up with a positive levelType.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 单元中各个关卡信息
 */

public class UnitLevels extends DataResponse implements Serializable {

    public boolean canBeginNewLevel;//是否开启挑战新一关
    public int currentLevel;//当前进度
    public int payStatus;//购买状态
    public String limitFrom;//开启新关卡来源
    public String unitName;
    /**
     * Both lists start empty and are appended to, so calling parse twice on the same instance
     * duplicates their entries.
     */
    public List<MapUrl> mapUrls = new ArrayList<>();//地图图片 最新版本的图片压缩包信息
    public ContentInfo content;//顶部显示内容
    public List<LevelItem> levelList = new ArrayList<>();//各个关卡信息

    public UnitLevels() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData != null) {

            unitName = jsonData.optString("unitName");

            payStatus = jsonData.optInt("payStatus");

            canBeginNewLevel = jsonData.optInt("canBeginNewLevel") == 1;

            // Defaults to 1 rather than 0 when the key is absent.
            currentLevel = jsonData.optInt("currentLevel", 1);

            limitFrom = jsonData.optString("limitFrom");

            // content is built even when "content" is missing; the constructor then leaves every
            // count at 0, so content is non-null after any parse that finds "data".
            content = new ContentInfo(jsonData.optJSONObject("content"));

            JSONArray mapUrlArray = jsonData.optJSONArray("mapUrls");
            if (mapUrlArray != null && mapUrlArray.length() > 0) {
                for (int i = 0; i < mapUrlArray.length(); i++) {
                    JSONObject itemObject = mapUrlArray.optJSONObject(i);
                    MapUrl mapUrl = new MapUrl(itemObject);
                    mapUrls.add(mapUrl);
                }
            }

            JSONArray levelListArray = jsonData.optJSONArray("levelList");
            if (levelListArray != null && levelListArray.length() > 0) {
                for (int i = 0; i < levelListArray.length(); i++) {
                    JSONObject itemObject = levelListArray.optJSONObject(i);
                    LevelItem item = new LevelItem(itemObject);
                    levelList.add(item);
                }
            }

        }
    }

    /**
     * Non-static inner class, so it can only be created through a UnitLevels instance, as parse
     * does.
     */
    public class ContentInfo implements Serializable {
        public int coinCount;
        public int scoreCount;
        public int giftCount;
        public int pkCnt;
        public int healthCnt;

        public ContentInfo(JSONObject object) {
            if (object != null) {
                coinCount = object.optInt("coinCnt");
                // Keys mix two spellings, "coinCnt"/"pkCnt"/"healthCnt" and
                // "scoreCount"/"giftCount", and each must be matched exactly.
                scoreCount = object.optInt("scoreCount");
                giftCount = object.optInt("giftCount");
                pkCnt = object.optInt("pkCnt");
                healthCnt = object.optInt("healthCnt");
            }
        }
    }

    public static class LevelItem implements Serializable {
        //课程id
        public String courseSectionId;

        public int subjectType;

        //该关卡一共有几颗星
        public int totalStar;

        //学生拿到了几颗星 状态不是解锁，无星，1，2，3 对应显示情况不同
        public int star;

        //0表示可以进入关卡，1表示关卡尚未开启
        public int status;

        //此关卡作业是否已经完成 0作业未完成 1作业完成
        public int exerciseStatus;

        //关卡完成情况 2答对 3需重做
        public int finishStatus;

        //是否存在可购币，是否需要展示限免条
        public boolean existPayCoins;

        //是否已获得所有可获得币
        public boolean hasGetAllCoins;

        //虚拟币数量
        public int vipCoin;

        //积分数量
        public int vipScore;
        //是否复习
        public boolean isReview;

        //关卡类型
        public int levelType;

        public LevelItem(JSONObject jsonObject) {
            // A null array element yields a LevelItem with all defaults, including levelType 0,
            // because the fallback below is skipped too.
            if (jsonObject != null) {
                courseSectionId = jsonObject.optString("courseSectionId");
                subjectType = jsonObject.optInt("subjectType");
                totalStar = jsonObject.optInt("totalStar");
                star = jsonObject.optInt("star");
                status = jsonObject.optInt("status");
                exerciseStatus = jsonObject.optInt("exerciseStatus");
                finishStatus = jsonObject.optInt("finishStatus");
                existPayCoins = jsonObject.optInt("existPayCoins") == 1;
                hasGetAllCoins = jsonObject.optInt("hasGetAllCoins") == 1;
                vipCoin = jsonObject.optInt("vipCoin");
                vipScore = jsonObject.optInt("vipScore");
                isReview = jsonObject.optInt("isReview") == 1;
                levelType = jsonObject.optInt("levelType");
                // Any levelType of 0 or below, including a missing key, is replaced. Example: no
                // "levelType" with "isReview" 1 gives 22; with "isReview" 0 or absent it gives 21.
                if(levelType <= 0){
                    // 没有levelType时 用isReview区分
                    levelType = isReview ? 22 : 21;
                }
            }
        }

    }

    public static class MapUrl implements Serializable {
        public String mapUrl;
        public String mapMd5;
        public String mapVersion;

        public MapUrl(JSONObject jsonObject) {
            // A null element leaves all three strings null, while a present object with missing
            // keys gives empty strings.
            if (jsonObject != null) {
                mapUrl = jsonObject.optString("mapUrl");
                mapMd5 = jsonObject.optString("mapMd5");
                mapVersion = jsonObject.optString("mapVersion");

            }
        }


    }
}
