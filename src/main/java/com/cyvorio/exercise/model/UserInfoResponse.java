/*
 * Parses user profile data from the data object: pay status, expiry, avatar, frame, nickname, PK
 * count and coins, plus an optional accompany package block. The accompany block and its nested
 * product and award parts are built only when their keys exist, so accompanyInfo, its productInfo
 * and that product's awardList may each be null. The accompany award counts instead fall back to
 * 0. Nested parsing happens in constructors, so each present key must hold a JSON object, or the
 * constructor throws NullPointerException.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：获取用户信息
 */
public class UserInfoResponse extends DataResponse {
    //支付状态
    public int payStatus;
    //到期时间
    public String expiredTime;
    //到期剩余天数
    public int expiredDay;
    //用户头像
    public String headPhoto;
    //头像框
    public String headFrameUrl;
    //用户昵称
    public String nickName;
    //pk次数
    public String pkNum;
    //知豆
    public String coins;

    //伴学卡信息
    public AccompanyInfo accompanyInfo;
    /**
     * Product details for the accompany package; unlike AccompanyResponse, withDiscount is an int
     * here, and awardList is null rather than a zero-filled object when absent.
     */
    public class ProductInfo {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public int withDiscount;
        public String vipPrice;
        public String couponPrice;
        public String discountPrice;
        public String applePrice;
        /**
         * Null unless the product object has an awardList key.
         */
        public AwardList awardList;

        public ProductInfo(JSONObject json) {
            productId = json.optString("productId");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            productDesc = json.optString("productDesc");
            withDiscount = json.optInt("withDiscount");
            vipPrice = json.optString("vipPrice");
            couponPrice = json.optString("couponPrice");
            discountPrice = json.optString("discountPrice");
            applePrice = json.optString("applePrice");
            // has() only checks the key; a non-object value makes object null, and the reads below
            // throw NullPointerException.
            if (json.has("awardList")) {
                awardList = new AwardList();
                JSONObject object = json.optJSONObject("awardList");
                awardList.pkCnt = object.optInt("pkCnt");
                awardList.coinCnt = object.optInt("coinCnt");
                awardList.mallCnt = object.optInt("mallCnt");
                awardList.healthCnt = object.optInt("healthCnt");
                awardList.headFrameCnt = object.optInt("headFrameCnt");
            }

        }

        public class AwardList {
            public int pkCnt;
            public int coinCnt;
            public int mallCnt;
            public int healthCnt;
            public int headFrameCnt;
        }
    }

    /**
     * All ints except isJoinInGroup; pkCnt, coinCnt, mallCnt and healthCnt come from the nested
     * awardInfo object, not from this level.
     */
    public class AccompanyInfo implements Serializable {
        //同步班风格的套餐支付状态
        public int accompanyPayStatus;
        //是否加入班主任群
        public String isJoinInGroup;
        //是否领取礼包
        public int isGetAward;
        //允许用户学习上线
        public int isAllowed;
        //是否有同步班风格的套餐
        public int isAccompany;
        //用户积分
        public int integralCnt;
        //同步班风格的套餐过期天数
        public int accompanyExpiredDay;
        //pk次数
        public int pkCnt;
        //知豆
        public int coinCnt;
        public int mallCnt;
        //体力值
        public int healthCnt;
        /**
         * Set only when the productInfo key exists; otherwise it stays null.
         */
        public ProductInfo productInfo;
        //网页支付、活动与伴学开关
        public int accompanyEnabled;
        public int accompanyStatus;
        public int accompanyType;
        public int activityId;
        public int activityState;
        public int giftCount;
        public int openStatus;
        public int partnerId;
        public int partnerStatus;
        public int payStatus;
        public int validStatus;
        public int webPayEnabled;
        public int webPayStatus;
        public int webPaySwitch;

        /**
         * json must be non-null; all the scalar reads come before the nested blocks and use
         * optInt, which gives 0 for absent keys and truncates fractions, e.g. 3.6 becomes 3.
         */
        public AccompanyInfo(JSONObject json) {
            accompanyPayStatus = json.optInt("accompanyPayStatus");
            isJoinInGroup = json.optString("isJoinInGroup");
            isGetAward = json.optInt("isGetAward");
            isAllowed = json.optInt("isAllowed");
            isAccompany = json.optInt("isAccompany");
            integralCnt = json.optInt("integralCnt");
            accompanyExpiredDay = json.optInt("accompanyExpiredDay");
            accompanyEnabled = json.optInt("accompanyEnabled");
            accompanyStatus = json.optInt("accompanyStatus");
            accompanyType = json.optInt("accompanyType");
            activityId = json.optInt("activityId");
            activityState = json.optInt("activityState");
            giftCount = json.optInt("giftCount");
            openStatus = json.optInt("openStatus");
            partnerId = json.optInt("partnerId");
            partnerStatus = json.optInt("partnerStatus");
            payStatus = json.optInt("payStatus");
            validStatus = json.optInt("validStatus");
            webPayEnabled = json.optInt("webPayEnabled");
            webPayStatus = json.optInt("webPayStatus");
            webPaySwitch = json.optInt("webPaySwitch");
            // Without awardInfo the four counts keep their default of 0, so a zero count and a
            // missing award block look the same.
            if (json.has("awardInfo")) {
                JSONObject object = json.optJSONObject("awardInfo");
                pkCnt = object.optInt("pkCnt");
                coinCnt = object.optInt("coinCnt");
                mallCnt = object.optInt("mallCnt");
                healthCnt = object.optInt("healthCnt");
            }
            if (json.has("productInfo")){
                productInfo = new ProductInfo(json.optJSONObject("productInfo"));
            }

        }
    }
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            // A response without the "data" object leaves the fields at their defaults.
            JSONObject object = json.optJSONObject("data");
            if (object == null) {
                return;
            }
            // Scalars use optInt and optString, so absent keys give 0 or an empty string.
            payStatus = object.optInt("payStatus");
            expiredTime = object.optString("expiredTime");
            expiredDay = object.optInt("expiredDay");
            headPhoto = object.optString("headPhoto");
            headFrameUrl = object.optString("headFrameUrl");
            nickName = object.optString("nickName");
            pkNum = object.optString("pkNum");
            coins = object.optString("coins");
            // accompanyInfo stays null when the key is absent; a present but non-object value
            // passes null to the constructor, which throws NullPointerException.
            if (object.has("accompanyInfo")){
                JSONObject accompany = object.optJSONObject("accompanyInfo");
                accompanyInfo = new AccompanyInfo(accompany);
            }
        }
    }
}
