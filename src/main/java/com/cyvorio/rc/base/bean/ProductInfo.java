/*
 * Holds the VIP offer read from a response: whether the pupil is VIP, the remaining time as sent,
 * the products and an optional gift. parse lets DataResponse's own parse run first, then fills
 * these fields from the response's "data" object. It builds a VipProduct for each object in
 * "products" and a GiftInfo from "giftInfo". Both nested types can also be built empty and filled
 * by hand.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VIP products and the pupil's remaining VIP time.
 */
public class ProductInfo extends DataResponse implements Serializable {
    public boolean isVip;
    public String remainTime;
    public List<VipProduct> products;
    public GiftInfo giftInfo;

    public static class VipProduct implements Serializable {
        public String productId;
        public String title;
        public String desc;
        public String price;
        public String couponPrice;
        public String vipPrice;
        public boolean discounted;

        public VipProduct() {
        }

        public VipProduct(JSONObject json) {
            // Missing keys give "" for the strings and false for discounted, the defaults of
            // org.json's opt methods.
            productId = json.optString("productId");
            title = json.optString("title");
            desc = json.optString("desc");
            price = json.optString("price");
            couponPrice = json.optString("couponPrice");
            vipPrice = json.optString("vipPrice");
            discounted = json.optBoolean("discounted");
        }
    }

    public static class GiftInfo implements Serializable {
        public int cardCount;
        public int headFrameCnt;
        public int vipDays;

        public GiftInfo() {
        }

        public GiftInfo(JSONObject json) {
            cardCount = json.optInt("cardCount");
            headFrameCnt = json.optInt("headFrameCnt");
            vipDays = json.optInt("vipDays");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // With no "data" object every field keeps its previous value, so products stays null on a
        // fresh instance.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        isVip = data.optBoolean("isVip");
        remainTime = data.optString("remainTime");
        JSONArray productsArray = data.optJSONArray("products");
        // A new list on each parse drops the products of an earlier one; it stays empty when
        // "products" is missing.
        products = new ArrayList<VipProduct>();
        if (productsArray != null) {
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject item = productsArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list may be shorter than
                // the array.
                if (item != null) {
                    products.add(new VipProduct(item));
                }
            }
        }
        JSONObject giftInfoObject = data.optJSONObject("giftInfo");
        // Without "giftInfo" the field is left as it was, null unless it was set earlier.
        if (giftInfoObject != null) {
            giftInfo = new GiftInfo(giftInfoObject);
        }
    }
}
