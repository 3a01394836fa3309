/*
 * Holds one picture-book record parsed from a server JSON response. parse first lets the
 * DataResponse base read the envelope, then copies each field out of the "data" object.
 * getRoleAvatar picks one of the two role avatar URLs based on the current user's sex. A response
 * without "data" leaves every field at its Java default of null or 0.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.util.AppUtils;

public class BookInfo extends DataResponse implements Serializable {
    public String bookId;
    public String imgUrl;
    public String bookName;
    public String boyRoleAvatorUrl;
    public String girlRoleAvatorUrl;
    //绘本主题
    public String category;
    public long bookSize;
    public int readCnt;
    public int couponCnt;
    //绘本详情
    public String bookDesc;
    public int needLevel;
    public String needLevelName;
    public String bookBag;
    public int awardType;
    public int awardCnt;
    /**
     * Kept as the raw int sent under "isVip" rather than converted to a boolean, so callers
     * compare the number themselves.
     */
    public int isVip;//是否仅限VIP用户领取
    public int status;
    public int needCouponCnt;
    public int integral;

    /**
     * Returns girlRoleAvatorUrl only when the logged-in user's sex is the string "1"; any other
     * value, including null, yields boyRoleAvatorUrl. The choice is made from
     * AppUtils.getUserInfo() at call time, not at parse time.
     */
    public String getRoleAvatar() {
        if ("1".equals(AppUtils.getUserInfo().sex)) {
            return girlRoleAvatorUrl;
        }
        return boyRoleAvatorUrl;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            // Each optString, optInt and optLong falls back to "" or 0 when its key is missing or
            // not convertible, so once "data" is present no parsed string field is left null.
            bookId = data.optString("bookId");
            imgUrl = data.optString("imgUrl");
            bookName = data.optString("bookName");
            boyRoleAvatorUrl = data.optString("boyRoleAvatorUrl");
            girlRoleAvatorUrl = data.optString("girlRoleAvatorUrl");
            bookSize = data.optLong("bookSize");
            couponCnt = data.optInt("couponCnt");
            readCnt = data.optInt("readCnt");

            category = data.optString("category");

            bookDesc = data.optString("bookDesc");
            needLevelName = data.optString("needLevelName");
            needLevel = data.optInt("needLevel");

            bookBag = data.optString("bookBag");
            awardType = data.optInt("awardType");
            awardCnt = data.optInt("awardCnt");
            isVip = data.optInt("isVip");

            status = data.optInt("status");

            needCouponCnt = data.optInt("needCouponCnt");
            integral = data.optInt("integral");
        }
    }
}
