/*
 * Parses the product list shown on the open screen. The top-level VIP flag, pay status and online
 * count come from data, then one ProductItem is built per productList entry with its prices and
 * reward counts. A response without data leaves the list empty and the scalars at 0 or null. Each
 * productList entry and its awardList must be JSON objects.
 */
package com.cyvorio.exercise.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：开通界面产品列表信息
 */
public class ProductListResponse extends DataResponse {
    //是否VIP
    public int isVip;
    //支付状态
    public int payStatus;
    //在线人数
    public String onlineCnt;
    //套餐列表
    public ArrayList<ProductItem> productList = new ArrayList<>();
    /**
     * isVip here is a string, while the top-level isVip is an int; withDiscount and originPrice
     * are ints and the other prices are strings.
     */
    public class ProductItem {
        //是否VIP
        public String isVip;
        //商品ID
        public String productId;
        //商品名称
        public String title;
        //商品标题
        public String subTitle;
        //商品描述
        public String productDesc;
        //商品类型
        public String productType;
        //同步价格
        public String vipPrice;
        public int withDiscount;
        //优惠抵扣金额
        public String couponPrice;
        //苹果价格
        public String applePrice;
        //折扣价格
        public String discountPrice;
        //原价
        public int originPrice;
        //奖励列表
        public ProductAwardCounts awardList = new ProductAwardCounts();
        /**
         * Created with every count at 0; parse overwrites all five from the entry's awardList.
         */
        public class ProductAwardCounts {
            //体力值
            public int healthCnt;
            //知豆
            public int coinCnt;
            public int mallCnt;
            //PK卡
            public int pkCnt;
            //头像框
            public int headFrameCnt;
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONObject object = json.optJSONObject("data");
            if (object == null) {
                return;
            }
            isVip = object.optInt("isVip");
            onlineCnt = object.optString("onlineCnt");
            payStatus = object.optInt("payStatus");
            // A missing "data" leaves the defaults; "productList" is not null-checked, so a missing
            // one throws NullPointerException.
            JSONArray array = object.optJSONArray("productList");
            // productList is appended to, so a second parse on the same instance duplicates the
            // items.
            for (int i = 0; i < array.length(); i++) {
                ProductItem item = new ProductItem();
                // The cast throws ClassCastException when an entry is not a JSON object, including
                // a JSON null.
                JSONObject itemObject = (JSONObject) array.opt(i);
                item.isVip = itemObject.optString("isVip");
                item.productId = itemObject.optString("productId");
                item.title = itemObject.optString("title");
                item.subTitle = itemObject.optString("subTitle");
                item.productDesc = itemObject.optString("productDesc");
                item.productType = itemObject.optString("productType");
                item.vipPrice = itemObject.optString("vipPrice");
                // optInt truncates a fractional value, so 19.9 becomes 19, and text that is not a
                // number gives 0.
                item.withDiscount = itemObject.optInt("withDiscount");
                item.couponPrice = itemObject.optString("couponPrice");
                item.applePrice = itemObject.optString("applePrice");
                item.discountPrice = itemObject.optString("discountPrice");
                item.originPrice = itemObject.optInt("originPrice");
                // awardList is not null-checked, so an entry without it throws
                // NullPointerException and stops the rest of the list; items added before that
                // remain.
                JSONObject award = itemObject.optJSONObject("awardList");
                item.awardList.healthCnt = award.optInt("healthCnt");
                item.awardList.coinCnt = award.optInt("coinCnt");
                item.awardList.mallCnt = award.optInt("mallCnt");
                item.awardList.pkCnt = award.optInt("pkCnt");
                item.awardList.headFrameCnt = award.optInt("headFrameCnt");
                productList.add(item);
            }


        }


    }
}
