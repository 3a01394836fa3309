/*
 * Parses the home screen response: a data object holding user and payment scalars, a module list,
 * reward and pop-up window details, gift information and several optional ranking, gift package
 * and payment sections. parse reads these in a fixed order: the scalars, then moduleList, content,
 * autoWindowInfo and giftInfo, which must be present, then the null-checked optional sections.
 * Because of that order, an exception from a missing required section leaves the fields read so
 * far set and every later field at its default. Gift details are delegated to
 * AccompanyResponse.parse and pay gift counts to parseCounts.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：首页数据
 */
public class HomeResponse extends DataResponse implements Serializable {
    //支付状态
    public int payStatus;
    //同步班风格套餐过期时间
    public String expiredTime;
    //套餐剩余天数
    public int expiredDay;
    //用户头像
    public String headPhoto;
    //用户昵称
    public String nickName;
    //用户PK卡数量
    public String pkNum;
    //知豆
    public String coins;
    //积分
    public int integral;
    //用户所选年级id
    public int gradeId;
    public int type;
    //弹窗信息
    public AutoWindowInfo autoWindowInfo;
    //首页奖励
    public ContentInfo content;
    //模块列表
    public ArrayList<ModuleItem> modules = new ArrayList<>();
    //是否展示任务卡中心任务链接红点
    public boolean showTaskRedPoint;
    //礼包信息
    public GiftInfo giftInfo;
    //礼包类型
    public int giftType;
    //排行状态
    public int rankStatus;
    //排行奖励类型
    public int rankAwardType;
    /**
     * Built only when data holds rankAwardInfo; otherwise it stays null.
     */
    public RankAwardInfo rankAwardInfo;
    /**
     * Built only when data holds pkRankInfo; otherwise it stays null.
     */
    public PkRankInfo pkRankInfo;
    //礼包奖励
    public GiftPackage giftPackage;
    //支付配置
    public PayConfig payConfig;

    /**
     * One entry per moduleList element; counts are read with optInt and are 0 when absent.
     */
    public class ModuleItem implements Serializable{
        //模块序号
        public int index;
        //标题
        public String title;
        //推荐文案
        public String subtitle;
        //跳转id
        public int shortVideoUnitId;
        //错误数
        public int errorNum;
        //正确数
        public int correctNum;
        //总数
        public int sumNum;
        public int type;
    }

    public class GiftInfo implements Serializable {
        public int showWindow; //是否显示
        public int giftStatus;
        /**
         * A separately parsed AccompanyResponse built from giftInfo.accompanyInfo, so its counts
         * and prices are strings.
         */
        public AccompanyResponse giftDetail;
    }

    /**
     * Gift counts as text, built by parseCounts from payDetail.gifts; GiftPackage uses the same
     * key names but stores ints.
     */
    public class Counts implements Serializable {
        public String pkCount;
        public String coinCount;
        public String healthCount;
    }

    /**
     * Built only when data holds giftPackage; its counts are ints read with optInt, so absent keys
     * give 0.
     */
    public class GiftPackage implements Serializable {
        public int pkCount;
        public int coinCount;
        public int healthCount;
    }

    public class RankAwardInfo implements Serializable {
        public AwardInfo awardInfo;
    }

    /**
     * awardType is 0 both when the server sends 0 and when the inner awardInfo object is missing,
     * so the two cases cannot be told apart.
     */
    public class AwardInfo implements Serializable {
        public int awardType;
    }

    public class PkRankInfo implements Serializable {
        public RankResult rankResult;
    }

    public class RankResult implements Serializable {
        public int type;
    }

    /**
     * Built only when data holds payConfig; payType is 0 when absent.
     */
    public class PayConfig implements Serializable {
        public int payType;
        public PayDetail payDetail;
    }

    /**
     * These flags are strings from optString, so a numeric 1 in the JSON becomes "1".
     */
    public class PayDetail implements Serializable {
        public String webPayOpen;
        public String webPayAvailable;
        public Counts gifts;
        public Product product;
        public String integralCount;
        public String bindInfo;
        public String isJoinInGroup;
    }

    /**
     * Product details from payDetail.product, with every price kept as the raw string.
     */
    public class Product implements Serializable {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String withDiscount;
        public String vipPrice;
        public String discountPrice;
        public String applePrice;
        public String price;
    }

    /**
     * Filled from autoWindowInfo.rankListWindow; awardType here is kept as a string, unlike the
     * int awardType in AwardInfo.
     */
    public class RankWindowInfo implements Serializable{
        public int isShowWin;//是否显示
        public int showType;
        public int pkCnt;//奖励pk次数
        public int coinCnt;//奖励知豆
        public int healthCnt;//体力值
        public int isShowSchool;
        public int isShowProvince;
        public int isProvince;
        public int isShowCountry;
        public int schoolRank;

        public int provinceRank;

        public int countryRank;

        public String awardType;//领取奖励类型
    }

    /**
     * Built on every parse that gets this far, because autoWindowInfo is required; showWindow and
     * windowType are 0 when absent.
     */
    public class AutoWindowInfo implements Serializable{
        public int showWindow; //是否显示
        public int windowType;
        public RankWindowInfo rankListWindow;

    }

    /**
     * cartoonCount is read from the healthCnt key, and pkCount and coinCount from pkCnt and
     * coinCnt.
     */
    public class ContentInfo implements Serializable {
        public int pkCount;//奖励pk次数
        public int coinCount;//奖励知豆
        public int cartoonCount;//体力值

    }
    /**
     * parse assumes a fresh instance: modules is appended to, and an optional section missing from
     * a later response keeps the object from an earlier parse instead of being reset to null.
     */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if(json != null){
            // A missing "data" leaves the defaults; "moduleList", "content", "autoWindowInfo",
            // "rankListWindow" and "giftInfo" are read without null checks, so a missing one throws
            // NullPointerException.
            JSONObject object = json.optJSONObject("data");
            if (object == null) {
                return;
            }
            // optInt and optString give 0 or an empty string for absent keys, so these scalar
            // reads never throw.
            payStatus = object.optInt("payStatus");
            expiredTime = object.optString("expiredTime");
            expiredDay = object.optInt("expiredDay");
            headPhoto = object.optString("headPhoto");
            nickName = object.optString("nickName");
            pkNum = object.optString("pkNum");
            coins = object.optString("coins");
            integral = object.optInt("integral");
            gradeId = object.optInt("gradeId");
            type = object.optInt("type");

            // An empty moduleList array simply adds no modules.
            JSONArray array = object.optJSONArray("moduleList");
            for (int i = 0; i < array.length(); i++) {
                ModuleItem module = new ModuleItem();
                // An element that is not a JSON object comes back null, and the next read throws
                // NullPointerException.
                JSONObject moduleObject = array.optJSONObject(i);
                module.index = moduleObject.optInt("index");
                module.title = moduleObject.optString("title");
                module.subtitle = moduleObject.optString("subtitle");
                module.shortVideoUnitId = moduleObject.optInt("shortVideoUnitId");
                module.errorNum = moduleObject.optInt("errorNum");
                module.correctNum = moduleObject.optInt("correctNum");
                module.sumNum = moduleObject.optInt("sumNum");
                module.type = moduleObject.optInt("type");
                modules.add(module);
            }
            JSONObject contentObject = object.optJSONObject("content");
            content = new ContentInfo();
            content.coinCount = contentObject.optInt("coinCnt");
            content.pkCount = contentObject.optInt("pkCnt");
            content.cartoonCount = contentObject.optInt("healthCnt");

            JSONObject autoWindowObject = object.optJSONObject("autoWindowInfo");
            autoWindowInfo = new AutoWindowInfo();
            autoWindowInfo.showWindow = autoWindowObject.optInt("showWindow");
            autoWindowInfo.windowType = autoWindowObject.optInt("windowType");
            JSONObject rankWindowObject = autoWindowObject.optJSONObject("rankListWindow");
            autoWindowInfo.rankListWindow = new RankWindowInfo();
            autoWindowInfo.rankListWindow.isShowWin = rankWindowObject.optInt("isShowWin");
            autoWindowInfo.rankListWindow.showType = rankWindowObject.optInt("showType");
            autoWindowInfo.rankListWindow.pkCnt = rankWindowObject.optInt("pkCnt");
            autoWindowInfo.rankListWindow.coinCnt = rankWindowObject.optInt("coinCnt");
            autoWindowInfo.rankListWindow.healthCnt = rankWindowObject.optInt("healthCnt");
            autoWindowInfo.rankListWindow.isShowSchool = rankWindowObject.optInt("isShowSchool");
            autoWindowInfo.rankListWindow.isShowProvince = rankWindowObject.optInt("isShowProvince");
            autoWindowInfo.rankListWindow.isProvince = rankWindowObject.optInt("isProvince");
            autoWindowInfo.rankListWindow.isShowCountry = rankWindowObject.optInt("isShowCountry");
            autoWindowInfo.rankListWindow.schoolRank = rankWindowObject.optInt("schoolRank");
            autoWindowInfo.rankListWindow.provinceRank = rankWindowObject.optInt("provinceRank");
            autoWindowInfo.rankListWindow.countryRank = rankWindowObject.optInt("countryRank");
            autoWindowInfo.rankListWindow.awardType = rankWindowObject.optString("awardType");

            // Only the value 1 sets the flag; 0, 2 or a missing key (read as 0) all give false.
            int isShowTaskRedPoint = object.optInt("isShowTaskRedPoint");
            if(isShowTaskRedPoint == 1){
                showTaskRedPoint = true;
            }else{
                showTaskRedPoint = false;
            }
            JSONObject giftObject = object.optJSONObject("giftInfo");
            giftInfo = new GiftInfo();
            giftInfo.showWindow = giftObject.optInt("showWindow");
            giftInfo.giftStatus = giftObject.optInt("giftStatus");
            // The nested object is parsed as a full AccompanyResponse; a missing awardInfo or
            // productInfo inside it reads as empty strings.
            AccompanyResponse response = new AccompanyResponse();
            // When giftInfo has no accompanyInfo object, null is passed in and
            // AccompanyResponse.parse skips its own field reads, leaving them null.
            response.parse(giftObject.optJSONObject("accompanyInfo"));
            giftInfo.giftDetail = response;

            // The sections below are optional: a missing object leaves its field null.
            giftType = object.optInt("giftType");
            // rankStatus and rankAwardType are top-level data keys, separate from the nested
            // rankAwardInfo object.
            rankStatus = object.optInt("rankStatus");
            rankAwardType = object.optInt("rankAwardType");
            JSONObject rankAward = object.optJSONObject("rankAwardInfo");
            if (rankAward != null) {
                rankAwardInfo = new RankAwardInfo();
                rankAwardInfo.awardInfo = new AwardInfo();
                // When rankAwardInfo exists but has no inner awardInfo object, awardType falls
                // back to 0 instead of throwing; the holder objects are still created.
                rankAwardInfo.awardInfo.awardType = rankAward.optJSONObject("awardInfo") == null ? 0
                        : rankAward.optJSONObject("awardInfo").optInt("awardType");
            }
            JSONObject pkRank = object.optJSONObject("pkRankInfo");
            if (pkRank != null) {
                pkRankInfo = new PkRankInfo();
                pkRankInfo.rankResult = new RankResult();
                // Same fallback here: a pkRankInfo without rankResult yields a rankResult whose
                // type is 0.
                pkRankInfo.rankResult.type = pkRank.optJSONObject("rankResult") == null ? 0
                        : pkRank.optJSONObject("rankResult").optInt("type");
            }
            JSONObject packageObject = object.optJSONObject("giftPackage");
            if (packageObject != null) {
                giftPackage = new GiftPackage();
                giftPackage.pkCount = packageObject.optInt("pkCount");
                giftPackage.coinCount = packageObject.optInt("coinCount");
                giftPackage.healthCount = packageObject.optInt("healthCount");
            }
            JSONObject payObject = object.optJSONObject("payConfig");
            if (payObject != null) {
                payConfig = new PayConfig();
                payConfig.payType = payObject.optInt("payType");
                // payConfig can exist with payDetail left null when the detail object is absent,
                // so callers must check both levels.
                JSONObject detail = payObject.optJSONObject("payDetail");
                if (detail != null) {
                    PayDetail d = new PayDetail();
                    d.webPayOpen = detail.optString("webPayOpen");
                    d.webPayAvailable = detail.optString("webPayAvailable");
                    // gifts is null when payDetail has no gifts object, because parseCounts
                    // returns null for null input.
                    d.gifts = parseCounts(detail.optJSONObject("gifts"));
                    d.integralCount = detail.optString("integralCount");
                    d.bindInfo = detail.optString("bindInfo");
                    d.isJoinInGroup = detail.optString("isJoinInGroup");
                    // product stays null without a product object; its prices stay strings, unlike
                    // ProductListResponse, where originPrice is an int.
                    JSONObject p = detail.optJSONObject("product");
                    if (p != null) {
                        d.product = new Product();
                        d.product.productId = p.optString("productId");
                        d.product.title = p.optString("title");
                        d.product.subTitle = p.optString("subTitle");
                        d.product.productDesc = p.optString("productDesc");
                        d.product.withDiscount = p.optString("withDiscount");
                        d.product.vipPrice = p.optString("vipPrice");
                        d.product.discountPrice = p.optString("discountPrice");
                        d.product.applePrice = p.optString("applePrice");
                        d.product.price = p.optString("price");
                    }
                    payConfig.payDetail = d;
                }
            }
        }
    }

    /**
     * Maps a gifts object to Counts with optString, so absent keys become empty strings; it
     * returns null for a null object so the caller can store the result directly.
     */
    private Counts parseCounts(JSONObject json) {
        if (json == null) {
            return null;
        }
        Counts counts = new Counts();
        counts.pkCount = json.optString("pkCount");
        counts.coinCount = json.optString("coinCount");
        counts.healthCount = json.optString("healthCount");
        return counts;
    }
}
