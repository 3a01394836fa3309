/*
 * Parses a server response into activity flags, study-card counts and one offered product. parse
 * lets the DataResponse base handle the outer response first, then reads the nested data object.
 * ProductInfo and its AwardInfo are built from objects nested inside it, so one call fills the
 * whole tree.
 */
package com.cyvorio.rc.base.bean.question;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ActivityInfo extends DataResponse implements Serializable {

    public boolean showReceiveStudyCard;
    public boolean showNoviceGiftPacks;
    public boolean newActivity;
    public String studyCards;
    public String cardGiveNum;
    public String cardBuyNum;
    public ProductInfo product;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Every field below comes from this nested object, not from the top level of the response.
        JSONObject opt = jsonObject.optJSONObject("data");
        // Flags arrive as integers, and only exactly 1 counts as true; 0, 2 or a missing key all
        // give false.
        showReceiveStudyCard = opt.optInt("isShowReceiveStudyCard") == 1;
        showNoviceGiftPacks = opt.optInt("isShowNoviceGiftPacks") == 1;
        newActivity = opt.optInt("newActivity") == 1;
        studyCards = opt.optString("studyCards");
        cardGiveNum = opt.optString("cardGiveNum");
        cardBuyNum = opt.optString("cardBuyNum");
        product = new ProductInfo(opt.optJSONObject("product"));
    }

    public static class ProductInfo {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public boolean withDiscount;
        public String vipPrice;
        public String couponPrice;
        public String applePrice;
        public String discountPrice;
        public AwardInfo awardList;

        public ProductInfo(JSONObject jsonObject) {
            productId = jsonObject.optString("productId");
            // When productId is empty, the other fields keep their defaults: null strings, false
            // and a null awardList. Callers can test productId to tell whether a product was sent.
            if (!TextUtils.isEmpty(productId)) {
                title = jsonObject.optString("title");
                subTitle = jsonObject.optString("subTitle");
                productDesc = jsonObject.optString("productDesc");
                // Any value other than the string "0" counts as a discount, so a missing key reads
                // as "" and gives true.
                withDiscount = !"0".equals(jsonObject.optString("withDiscount"));
                vipPrice = jsonObject.optString("vipPrice");
                couponPrice = jsonObject.optString("couponPrice");
                applePrice = jsonObject.optString("applePrice");
                discountPrice = jsonObject.optString("discountPrice");
                awardList = new AwardInfo(jsonObject.optJSONObject("awardList"));
            }
        }

        public static class AwardInfo {
            public int count;
            public int day;

            public AwardInfo(JSONObject jsonObject) {
                // Missing keys read as 0 for both day and count.
                day = jsonObject.optInt("day");
                count = jsonObject.optInt("count");
            }
        }
    }
}
