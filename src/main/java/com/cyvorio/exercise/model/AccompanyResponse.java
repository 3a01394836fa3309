/*
 * Parses an accompany package status object into string fields plus two nested holders, one for
 * award counts and one for product details. Every scalar is read with optString, so numbers arrive
 * as their text and absent keys as empty strings; the nested award list is the only part read as
 * ints. A null input skips all of this class's own reads, leaving the fields null, so callers can
 * pass an optional nested object straight in.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class AccompanyResponse extends DataResponse implements Serializable {

    /**
     * Several fields take a different JSON key than their name: payType reads accompanyPayStatus,
     * joinGroup reads isJoinInGroup, allowFull reads isAllowed and punchIntegral reads
     * integralCnt.
     */
    public String payType; //同步班风格套餐支付状态
    public String joinGroup;//是否加班主任群
    public String isGetAward;//是否领取礼包
    public String allowFull;//允许用户学习上线
    public String isAccompany;//是否有同步班风格套餐
    public String punchIntegral;//用户积分
    public String accompanyExpiredDay;//同步班风格套餐过期天数
    public String punchEnabled;//是否开启打卡
    public AccompanyAwardInfo pkCounts;//奖励信息
    public AccompanyProductInfo productInfo;//套餐信息


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            payType = json.optString("accompanyPayStatus");
            joinGroup = json.optString("isJoinInGroup");
            isGetAward = json.optString("isGetAward");
            allowFull = json.optString("isAllowed");
            isAccompany = json.optString("isAccompany");
            punchIntegral = json.optString("integralCnt");
            accompanyExpiredDay = json.optString("accompanyExpiredDay");
            punchEnabled = json.optString("punchEnabled");
            // awardInfo and productInfo fall back to an empty object when absent, so their
            // fields read as empty strings.
            JSONObject awardJson = json.optJSONObject("awardInfo");
            if (awardJson == null) awardJson = new JSONObject();
            // pkCounts is filled from the awardInfo key, not from a key of its own name.
            pkCounts = new AccompanyAwardInfo();
            pkCounts.pkCnt = awardJson.optString("pkCnt");
            pkCounts.coinCnt = awardJson.optString("coinCnt");
            pkCounts.healthCnt = awardJson.optString("healthCnt");
            JSONObject productJson = json.optJSONObject("productInfo");
            if (productJson == null) productJson = new JSONObject();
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
            // has() only checks that the key exists, so its value must be a JSON object; otherwise
            // optJSONObject returns null and the next read throws NullPointerException. Without
            // the key, awardList keeps its pre-built instance with every count at 0.
            if(productJson.has("awardList")){
                JSONObject awardListJson = productJson.optJSONObject("awardList");
                // optInt turns a missing count into 0 and truncates a fractional one, e.g. 2.7
                // becomes 2.
                productInfo.awardList.pkCnt = awardListJson.optInt("pkCnt");
                productInfo.awardList.coinCnt = awardListJson.optInt("coinCnt");
                productInfo.awardList.mallCnt = awardListJson.optInt("mallCnt");
                productInfo.awardList.healthCnt = awardListJson.optInt("healthCnt");
                productInfo.awardList.headFrameCnt = awardListJson.optInt("headFrameCnt");
            }
        }
    }

    /**
     * Holds the awardInfo counts as text, exactly as optString returned them.
     */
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
        /**
         * Created up front so that awardList is non-null even when the response has no awardList
         * key.
         */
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
