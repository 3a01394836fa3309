package com.cyvorio.exercise.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * Keeps every flag and count as the raw string from the server, unlike the int fields in
 * UserInfoResponse.
 */
public class AccompanyResponse extends DataResponse implements Serializable {

    public String accompanyPayStatus; //同步班风格套餐支付状态
    public String isJoinInGroup;//是否加班主任群
    public String isGetAward;//是否领取礼包
    public String isAllowed;//允许用户学习上线
    public String isAccompany;//是否有同步班风格套餐
    public String integralCnt;//用户积分
    public String accompanyExpiredDay;//同步班风格套餐过期天数
    public AccompanyAwardInfo awardInfo;//奖励信息
    public AccompanyProductInfo productInfo;//套餐信息


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            accompanyPayStatus = json.optString("accompanyPayStatus");
            isJoinInGroup = json.optString("isJoinInGroup");
            isGetAward = json.optString("isGetAward");
            isAllowed = json.optString("isAllowed");
            isAccompany = json.optString("isAccompany");
            integralCnt = json.optString("integralCnt");
            accompanyExpiredDay = json.optString("accompanyExpiredDay");
            // awardInfo and productInfo are read without a null check, so a response lacking
            // either object throws NullPointerException.
            JSONObject awardJson = json.optJSONObject("awardInfo");
            awardInfo = new AccompanyAwardInfo();
            awardInfo.pkCnt = awardJson.optString("pkCnt");
            awardInfo.coinCnt = awardJson.optString("coinCnt");
            awardInfo.healthCnt = awardJson.optString("healthCnt");
            JSONObject productJson = json.optJSONObject("productInfo");
            productInfo = new AccompanyProductInfo();
            productInfo.productId = productJson.optString("productId");
            productInfo.title = productJson.optString("title");
            productInfo.subTitle = productJson.optString("subTitle");
            productInfo.productDesc = productJson.optString("productDesc");
            productInfo.withDiscount = productJson.optString("withDiscount");
            productInfo.vipPrice = productJson.optString("vipPrice");
            productInfo.couponPrice = productJson.optString("couponPrice");
            productInfo.applePrice = productJson.optString("applePrice");
            productInfo.discountPrice = productJson.optString("discountPrice");
            // awardList is created with the product, so when the key is absent its counts stay
            // zero rather than null.
            if(productJson.has("awardList")){
                JSONObject awardListJson = productJson.optJSONObject("awardList");
                productInfo.awardList.pkCnt = awardListJson.optInt("pkCnt");
                productInfo.awardList.coinCnt = awardListJson.optInt("coinCnt");
                productInfo.awardList.mallCnt = awardListJson.optInt("mallCnt");
                productInfo.awardList.healthCnt = awardListJson.optInt("healthCnt");
                productInfo.awardList.headFrameCnt = awardListJson.optInt("headFrameCnt");
            }
        }
    }

    public class AccompanyAwardInfo implements Serializable {
        public String pkCnt;
        public String coinCnt;
        public String healthCnt;
    }

    public class AccompanyProductInfo implements Serializable {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String withDiscount;
        public String vipPrice;
        public String couponPrice;
        public String applePrice;
        public String discountPrice;
        public ProductAwardList awardList = new ProductAwardList();
        public class ProductAwardList implements Serializable {
            public int pkCnt;
            public int coinCnt;
            public int mallCnt;
            public int healthCnt;
            public int headFrameCnt;
        }
    }
}
