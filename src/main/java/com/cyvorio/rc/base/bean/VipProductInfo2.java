/*
 * Parses a VIP store reply into two product lists plus the user's membership state. The expiry
 * times are read first because each month-card item copies one of them while the month-card list
 * is built; product-list items are all tagged listType 1. Both lists are created in the
 * constructor, so parse adds to them.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class VipProductInfo2 extends DataResponse implements Serializable {

    public static class ProductItem implements Serializable {

        public String productId;         // 商品ID

        public int productType;         // 3：超级月卡

        public String title;

        public String subTitle;

        public String productDesc;

        public boolean withDiscount;

        public int vipPrice;

        public int couponPrice;

        public int discountPrice;

        public int applePrice;

        public int originPrice;

        public boolean isVip;

        public boolean isShowLimit;

        public String backgroundUrl;

        public int cardNum;  // 月卡张数

        public int listType;  // 0：月卡，1：商品列表，2：超级月卡

        public int expireTime; //到期时间

        /**
         * listType and expireTime are not read here; parse assigns them after construction.
         */
        public ProductItem(JSONObject json) {
            productId = json.optString("productId");
            productType = json.optInt("productType");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            productDesc = json.optString("productDesc");
            // withDiscount is read as a JSON boolean, unlike the 0/1 ints used for the flags
            // below.
            withDiscount = json.optBoolean("withDiscount");
            vipPrice = json.optInt("vipPrice");
            couponPrice = json.optInt("couponPrice");
            discountPrice = json.optInt("discountPrice");
            applePrice = json.optInt("applePrice");
            originPrice = json.optInt("originPrice");
            // Both flags are true only for 1.
            isVip = json.optInt("isVip") == 1;
            isShowLimit = json.optInt("isShowLimit") == 1;
            backgroundUrl = json.optString("backgroundUrl");
            cardNum = json.optInt("cardNum");
        }
    }

    public int monthCardsExpireTime;   // 月月卡到期时间

    public List<ProductItem> productList;

    public boolean isBookerVip;     // 是否是书客会员

    public List<ProductItem> monthCardList;

    public int superUserType;  // 超级用户类型

    public boolean canBuySuperCard;

    public int superMonthCardExpireTime;       // 超级月卡到期时间

    /**
     * The lists start empty, so a caller that never parses still sees non-null lists.
     */
    public VipProductInfo2() {
        productList = new ArrayList<>();
        monthCardList = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // These reads must stay above the month-card loop, which copies them into items; moving
        // them below would give every card an expireTime of 0.
        monthCardsExpireTime = jsonObject.optJSONObject("data").optInt("monthCardsExpireTime");
        superUserType = jsonObject.optJSONObject("data").optInt("superUserType");
        superMonthCardExpireTime = jsonObject.optJSONObject("data").optInt("superMonthCardExpireTime");
        isBookerVip = jsonObject.optJSONObject("data").optInt("isBookerVip") == 1;
        canBuySuperCard = jsonObject.optJSONObject("data").optInt("canBuySuperCard") == 1;

        JSONArray monthCardsListObj = jsonObject.optJSONObject("data").optJSONArray("monthCardsList");
        if (monthCardsListObj != null) {
            for (int i = 0; i < monthCardsListObj.length(); i++) {
                ProductItem item = new ProductItem(monthCardsListObj.optJSONObject(i));
                // productType 3 marks a card for list 2 with the super expiry; for example types
                // [3, 1] give listTypes [2, 0], with superMonthCardExpireTime and
                // monthCardsExpireTime respectively.
                if (item.productType == 3) {
                    item.listType = 2;
                    item.expireTime = superMonthCardExpireTime;
                } else {
                    item.listType = 0;
                    item.expireTime = monthCardsExpireTime;
                }
                monthCardList.add(item);
            }
        }

        JSONArray productListJson = jsonObject.optJSONObject("data").optJSONArray("productList");
        for (int i = 0; i < productListJson.length(); i++) {
            // Items here get listType 1 and keep expireTime 0, since no expiry is copied into
            // them.
            ProductItem item = new ProductItem(productListJson.optJSONObject(i));
            item.listType = 1;
            productList.add(item);
        }
    }
}
