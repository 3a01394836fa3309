/*
 * Parses purchasable cards from data.list, each built by the CardProduct constructor from one
 * entry. An entry holds flags, the id and titles, and prices: the original price as an int, the
 * average as a double and the rest as strings. It also holds a background URL, buy and give
 * counts, a card count and integer tags.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCardList extends DataResponse {
    /**
     * products is created here and only appended to. It is therefore empty, not null, when "data"
     * or "list" is missing, and a second parse on the same object appends again.
     */
    public List<CardProduct> products = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);
        JSONObject data = jsonobj.optJSONObject("data");
        // A missing "data" object is treated like a missing list.
        JSONArray list = data == null ? null : data.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.optJSONObject(i);
                CardProduct cardProduct = new CardProduct(jsonObject);
                products.add(cardProduct);
            }
        }
    }

    public static class CardProduct {
        public boolean isVip;
        public boolean withDiscount;
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String productType;
        public int originPrice;
        public String percentOff;
        public String discountPrice;
        public String couponPrice;
        public String vipPrice;
        public double averagePrice;
        public String backgroundUrl;
        public String cardBuyNum;
        public String cardGiveNum;
        public int cardCount;

        /**
         * tags starts empty and stays empty when "tag" is absent.
         */
        public List<Integer> tags = new ArrayList<>();

        public CardProduct(JSONObject json) {
            // optBoolean gives true only for a boolean true or the string "true" in any case.
            isVip = json.optBoolean("isVip");
            withDiscount = json.optBoolean("withDiscount");
            productId = json.optString("productId");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            productDesc = json.optString("productDesc");
            productType = json.optString("productType");
            originPrice = json.optInt("originPrice");
            percentOff = json.optString("percentOff");
            discountPrice = json.optString("discountPrice");
            couponPrice = json.optString("couponPrice");
            vipPrice = json.optString("vipPrice");
            // optDouble yields NaN when "averagePrice" is missing or not numeric.
            averagePrice = json.optDouble("averagePrice");
            backgroundUrl = json.optString("backgroundUrl");
            cardBuyNum = json.optString("cardBuyNum");
            cardGiveNum = json.optString("cardGiveNum");
            cardCount = json.optInt("cardCunt");
            JSONArray jsonArray = json.optJSONArray("tag");
            // The null check sits in the loop condition, so a missing "tag" array just skips the
            // loop. A non-numeric tag reads as 0.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                int tag = jsonArray.optInt(i);
                tags.add(tag);
            }
        }

    }

}
