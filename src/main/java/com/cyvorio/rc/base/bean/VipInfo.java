/*
 * Parses VIP status and the purchasable products: VIP flags and expiry, level info, purchase
 * counters, a product list and an optional popup. parse reads only when "data" is a JSON object.
 * It builds one VipProduct per productList element, and a VipPopup only when "popup" is an object.
 * showOverlapTip is declared at the end of the class but is set with the other flags.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipInfo extends DataResponse implements Serializable{

    /**
     * 是否是vip
     */
    public boolean isVip;

    /**
     * 是否买过课程
     */
    public boolean haveBuyReading;

    /**
     * 是否是bookvip
     */
    public boolean isBookerVip;
    public long bookerVipExpireTime;

    /**
     * vip充值列表
     */
    public List<VipProduct> productList;

    /**
     * 等级名称
     */
    public String levelName;

    /**
     * VIP主页推广图
     */
    public String introPic;

    /**
     * 等级
     */
    public int level;

    /**
     * 购买日期 周几
     */
    public int weekDay;

    /**
     * 购买标识
     */
    public int dayTimes;

    /**
     * 购买数量
     */
    public int buyNum;

    public boolean isUpperLimit;

    /**
     * 弹窗
     */
    public VipPopup popup;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJSON = json.optJSONObject("data");

        if (dataJSON != null) {
            isVip = dataJSON.optInt("isVip") == 1;
            haveBuyReading = dataJSON.optInt("haveBuyReading") == 1;
            isBookerVip = dataJSON.optInt("isBookerVip") == 1;
            // Read as a long with no unit conversion; 0 when absent.
            bookerVipExpireTime = dataJSON.optLong("bookerVipExpireTime");
            levelName = dataJSON.optString("levelName");
            introPic = dataJSON.optString("introPic");
            isUpperLimit = dataJSON.optInt("isUpperLimit") == 1;
            showOverlapTip = dataJSON.optInt("showOverlapTip") == 1;
            dayTimes = dataJSON.optInt("dayTimes");
            weekDay = dataJSON.optInt("weekDay");
            buyNum = dataJSON.optInt("buyNum");
            level = dataJSON.optInt("level");

            JSONArray productArray = dataJSON.optJSONArray("productList");
            // productList is recreated on every parse with data, so earlier products are dropped,
            // and an empty array gives an empty list rather than null.
            productList = new ArrayList<>();
            VipProduct vipProduct;
            for (int i = 0; i < productArray.length(); i++) {
                vipProduct = new VipProduct(productArray.optJSONObject(i));
                productList.add(vipProduct);
            }

            JSONObject popupJSON = dataJSON.optJSONObject("popup");
            // popup is assigned only when "popup" is an object; otherwise it keeps its previous
            // value, which is null on a fresh instance.
            if (popupJSON != null) {
                popup = new VipPopup(popupJSON);
            }
        }
    }

    public static class VipPopup implements Serializable{

        public VipPopup(JSONObject jsonObject) {
            // isShow is true only for the value 1.
            isShow = jsonObject.optInt("isShow") == 1;
            activityUrl = jsonObject.optString("activityUrl");
            imgUrl = jsonObject.optString("imgUrl");
            title = jsonObject.optString("title");
        }

        /**
         * 是否展示
         */
        public boolean isShow;

        /**
         * 活动链接
         */
        public String activityUrl;

        /**
         * 活动图片
         */
        public String imgUrl;

        /**
         * 标题
         */
        public String title;
    }

    public static class VipProduct implements Serializable{

        public VipProduct(JSONObject jsonObject) {
            productId = jsonObject.optString("productId");
            title = jsonObject.optString("title");
            subTitle = jsonObject.optString("subTitle");
            productDesc = jsonObject.optString("productDesc");
            // withDiscount uses optBoolean, not the equals-1 rule: it is true for JSON true or the
            // string "true" in any case, and false for the number 1 or a missing key.
            withDiscount = jsonObject.optBoolean("withDiscount");
            // The three prices are ints, while applePrice and originPrice are kept as strings; no
            // conversion happens between them.
            vipPrice = jsonObject.optInt("vipPrice");
            couponPrice = jsonObject.optInt("couponPrice");
            discountPrice = jsonObject.optInt("discountPrice");
            applePrice = jsonObject.optString("applePrice");
            originPrice = jsonObject.optString("originPrice");
            // This per-product flag is read separately from the outer isVip of VipInfo.
            isVip = jsonObject.optInt("isVip") == 1;
            // optDouble returns NaN, not 0, when "days" is missing or not numeric; comparisons
            // such as days > 0 are then false, so display code must check Double.isNaN.
            days = jsonObject.optDouble("days");
            percentOff = jsonObject.optInt("percentOff");
            isRecommend = jsonObject.optInt("isRecommend") == 1;
        }

        /**
         * 产品Id
         */
        public String productId;

        /**
         * 产品名称
         */
        public String title;

        /**
         * 副标题
         */
        public String subTitle;

        /**
         * 产品描述
         */
        public String productDesc;

        /**
         * 是否有折扣标签
         */
        public boolean withDiscount;

        /**
         * vip价格
         */
        public int vipPrice;

        /**
         * 优惠券价格
         */
        public int couponPrice;

        /**
         * 折扣价格
         */
        public int discountPrice;

        /**
         * apple Store 价格
         */
        public String applePrice;

        /**
         * 原价
         */
        public String originPrice;

        /**
         * 是否VIP
         */
        public boolean isVip;

        /**
         * VIP天数
         */
        public double days;

        /**
         * 折扣
         */
        public int percentOff;

        /**
         * 是否是推荐
         */
        public boolean isRecommend;
    }

    /**
     * Whether to ask for confirmation before paying, because the products overlap what was bought.
     */
    public boolean showOverlapTip;
}
