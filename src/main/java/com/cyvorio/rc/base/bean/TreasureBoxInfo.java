/*
 * Holds one treasure box entry read from a JSON object. It covers type, description, key count,
 * product and discount details, VIP days, navigation flags, category image, state and entry type.
 * It is a plain serializable holder rather than a response model, so it is built from whatever
 * object is passed to its constructor.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TreasureBoxInfo implements Serializable {
    public int type;
    public int isFirst;
    public String desc;
    public String discountExpireTime;
    public String reason;
    public int keyCount;
    public int productId;
    public int discount;
    public int vipDays;
    public int productType;
    public int sectionId;
    public int noJump;
    public String categoryImg;

    /**
     * A null object leaves every field at its default: 0 for numbers and null for text.
     */
    public TreasureBoxInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            type = jsonObject.optInt("type");
            isFirst = jsonObject.optInt("isFirst");
            desc = jsonObject.optString("desc");
            discountExpireTime = jsonObject.optString("discountExpireTime");
            reason = jsonObject.optString("reason");
            keyCount = jsonObject.optInt("keyCount");
            productId = jsonObject.optInt("productId");
            discount = jsonObject.optInt("discount");
            vipDays = jsonObject.optInt("vipDays");
            productType = jsonObject.optInt("productType");
            sectionId = jsonObject.optInt("sectionId");
            // The explicit fallback 0 is the same value optInt returns for a missing key without
            // it.
            noJump = jsonObject.optInt("noJump", 0);
            categoryImg = jsonObject.optString("categoryImg");
            state = jsonObject.optInt("state");
            entryType = jsonObject.optInt("entryType");
        }
    }

    /**
     * Declared after the constructor without initializers, so the values set in the constructor
     * stand.
     */
    public int state;
    public int entryType;

    /**
     * Covers type through categoryImg; discountExpireTime, reason, state and entryType are not
     * included in the text.
     */
    @Override
    public String toString() {
        return "TreasureBoxInfo{"
                + "type=" + type
                + ", isFirst=" + isFirst
                + ", desc='" + desc + '\''
                + ", keyCount=" + keyCount
                + ", productId=" + productId
                + ", discount=" + discount
                + ", vipDays=" + vipDays
                + ", productType=" + productType
                + ", sectionId=" + sectionId
                + ", noJump=" + noJump
                + ", categoryImg=" + categoryImg
                + '}';
    }
}
