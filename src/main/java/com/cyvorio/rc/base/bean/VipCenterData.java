/*
 * Parses the VIP center response from its "data" object: user details, membership records,
 * purchasable packages, rewards and reward introductions. The user block comes from "userVipInfo",
 * while the other lists come from "data" itself, with each entry built by a nested class's JSON
 * constructor. Once parse gets past the user block, vipInfoList always exists. The other three
 * lists stay null when their arrays are missing or empty, so readers must null-check them.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vip会员中心信息
 */
public class VipCenterData extends DataResponse {
    // 头像
    public String headPhoto;
    // 是否第一次购买
    public boolean isFirstBuy;
    // 用户名称
    public String userName;
    // 会员信息
    public List<VipInfo> vipInfoList;
    // 套餐信息
    public List<VipPackage> vipPackageList;
    // 会员身份
    public List<VipReward> vipRewardList;
    // 会员权益
    public List<VipRewardIntro> vipRewardIntroList;
    // 会员中心背景
    public String backgroundUrl;
    // 星球页面地址
    public String studyPlanetUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject;
        // getJSONObject throws when "data" is missing or not an object, and parse then returns
        // with every field of this class left as it was.
        try {
            dataObject = jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            return;
        }

        backgroundUrl = dataObject.optString("backgroundUrl");
        studyPlanetUrl = dataObject.optString("studyPlanetUrl");

        // "userVipInfo" and its "userInfo" object must both exist, because optJSONObject returns
        // null otherwise and the chained calls throw.
        JSONObject userVipInfoObj = dataObject.optJSONObject("userVipInfo");
        userName = userVipInfoObj.optJSONObject("userInfo").optString("userName");
        headPhoto = userVipInfoObj.optJSONObject("userInfo").optString("headPhoto");
        // Only firstBuy equal to 1 marks a first purchase.
        isFirstBuy = userVipInfoObj.optJSONObject("userInfo").optInt("firstBuy") == 1;

        JSONArray vipInfoJsonArray = userVipInfoObj.optJSONArray("userVipInfoList");
        // Created before the array check, so a missing array leaves an empty list, not null.
        vipInfoList = new ArrayList<VipInfo>();
        if (null != vipInfoJsonArray && vipInfoJsonArray.length() > 0) {
            for (int i = 0; i < vipInfoJsonArray.length(); i++) {
                VipInfo vipInfo = new VipInfo(vipInfoJsonArray.optJSONObject(i));
                vipInfoList.add(vipInfo);
            }
        }

        JSONArray vipPackageJsonArray = dataObject.optJSONArray("vipPackageList");
        if (null != vipPackageJsonArray && vipPackageJsonArray.length() > 0) {
            // Created only inside the check, so an empty or missing array leaves vipPackageList
            // null, unlike vipInfoList.
            vipPackageList = new ArrayList<VipCenterData.VipPackage>();
            for (int i = 0; i < vipPackageJsonArray.length(); i++) {
                VipPackage vipPackage = new VipPackage(vipPackageJsonArray.optJSONObject(i));
                vipPackageList.add(vipPackage);
            }
        }

        JSONArray vipRewardJsonArray = dataObject.optJSONArray("vipRewardList");
        if (null != vipRewardJsonArray && vipRewardJsonArray.length() > 0) {
            vipRewardList = new ArrayList<VipCenterData.VipReward>();
            for (int i = 0; i < vipRewardJsonArray.length(); i++) {
                VipReward vipReward = new VipReward(vipRewardJsonArray.optJSONObject(i));
                vipRewardList.add(vipReward);
            }
        }

        // The JSON key is "vipRewardIntro", without the List suffix that the field name has.
        JSONArray vipRewardIntroJsonArray = dataObject.optJSONArray("vipRewardIntro");
        if (null != vipRewardIntroJsonArray && vipRewardIntroJsonArray.length() > 0) {
            vipRewardIntroList = new ArrayList<VipRewardIntro>();
            for (int i = 0; i < vipRewardIntroJsonArray.length(); i++) {
                VipRewardIntro vipRewardIntro = new VipRewardIntro(vipRewardIntroJsonArray.optJSONObject(i));
                vipRewardIntroList.add(vipRewardIntro);
            }
        }
    }

    /**
     * One VIP record: creation, server and expiry times as text, the expiry also as a numeric
     * timestamp, and a balance; missing keys give empty strings or 0.
     */
    public static class VipInfo implements Serializable {
        public String createTime;
        public String serverTime;
        public String vipId;
        public String expireTime;
        public int balance;
        public long expireTimestamp;

        /**
         * jsonObject must not be null, so a non-object array element reaching this constructor
         * throws.
         */
        public VipInfo(JSONObject jsonObject) {
            vipId = jsonObject.optString("vipId");
            serverTime = jsonObject.optString("serverTime");
            createTime = jsonObject.optString("createTime");
            expireTime = jsonObject.optString("expireTime");
            balance = jsonObject.optInt("balance");
            expireTimestamp = jsonObject.optLong("expireTimestamp");
        }
    }

    /**
     * One package offer; most keys are snake_case (product_id, origin_price), while the ad fields
     * and isShow use camelCase keys.
     */
    public static class VipPackage implements Serializable {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String productType;
        /**
         * Prices and discounts keep the text optString returns, so no number parsing or rounding
         * happens here.
         */
        public String originPrice;
        public String percentOff;
        public String discount;
        public String discountPrice;
        public String vipPrice;
        public String backgroundUrl;
        public String addTime;
        public String updateTime;
        public int isActive;
        public String adTitle;
        public String adUrl;
        public String adDesc;
        public boolean isShow;// 1显示 0不显示

        public VipPackage(JSONObject jsonObject) {
            productId = jsonObject.optString("product_id");
            title = jsonObject.optString("title");
            subTitle = jsonObject.optString("sub_title");
            productDesc = jsonObject.optString("product_desc");
            productType = jsonObject.optString("product_type");
            originPrice = jsonObject.optString("origin_price");
            percentOff = jsonObject.optString("percent_off");
            discount = jsonObject.optString("discount");
            discountPrice = jsonObject.optString("discount_price");
            vipPrice = jsonObject.optString("vip_price");
            backgroundUrl = jsonObject.optString("background_url");
            addTime = jsonObject.optString("add_time");
            updateTime = jsonObject.optString("update_time");
            // is_active stays an int, and a missing key gives 0.
            isActive = jsonObject.optInt("is_active");
            adTitle = jsonObject.optString("adTitle");
            adUrl = jsonObject.optString("adUrl");
            adDesc = jsonObject.optString("adDesc");
            // True only for 1; 0, a missing key or any other number gives false.
            isShow = jsonObject.optInt("isShow") == 1 ? true : false;
        }
    }

    /**
     * One reward row; every value except is_active is kept as text, including id and reward_nums.
     */
    public static class VipReward implements Serializable {
        public String id;
        public String productId;
        public String rewardType;
        public String rewardName;
        public String rewardNums;
        public String addTime;
        public String updateTime;
        public int isActive;

        public VipReward(JSONObject jsonObject) {
            id = jsonObject.optString("id");
            productId = jsonObject.optString("product_id");
            rewardType = jsonObject.optString("reward_type");
            rewardName = jsonObject.optString("reward_name");
            rewardNums = jsonObject.optString("reward_nums");
            addTime = jsonObject.optString("add_time");
            updateTime = jsonObject.optString("update_time");
            isActive = jsonObject.optInt("is_active");
        }
    }

    /**
     * Title, description and icon for one reward introduction, read from camelCase keys.
     */
    public static class VipRewardIntro implements Serializable {
        public String rewardTitle;
        public String rewardDesc;
        public String rewardIcon;

        public VipRewardIntro(JSONObject jsonObject) {
            rewardTitle = jsonObject.optString("rewardTitle");
            rewardDesc = jsonObject.optString("rewardDesc");
            rewardIcon = jsonObject.optString("rewardIcon");
        }
    }
}
