/*
 * Describes an integral level result: whether an upgrade happened, the new grade id, and a product
 * offer with its message and class count. It is built from a JSON object, or left empty through
 * the no-argument constructor.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class IntegralLevel implements Serializable {

    /**
     * 是否升级
     */
    public boolean isUpgrade;

    /**
     * Neither constructor sets it, so it stays -1 until assigned.
     */
    public int levelIndex = -1;

    /**
     * 新年级Id
     */
    public int newGradeId;

    /**
     * 商品id
     */
    public String productId;

    /**
     * 文案
     */
    public String message;

    /**
     * 课时数
     */
    public int productNum;

    public IntegralLevel(){
    }

    public IntegralLevel(JSONObject jsonObject) {
        if (jsonObject != null) {
            isUpgrade = jsonObject.optInt("upgrade") == 1;
            // newGradeId comes from the "GradeID" key of the nested "newIntegralLevel" object and
            // stays 0 when that object is absent.
            JSONObject newIntegralLevelObj = jsonObject.optJSONObject("newIntegralLevel");
            if (newIntegralLevelObj != null) {
                newGradeId = newIntegralLevelObj.optInt("GradeID");
            }
            productId = jsonObject.optString("productId");
            message = jsonObject.optString("message");
            productNum = jsonObject.optInt("productNum");
        }
    }

}
