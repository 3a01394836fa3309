/*
 * Holds the avatar address, read from the response's top-level headPhoto key only when the
 * inherited isAvailable check passes; otherwise it stays null.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 获取头像信息
 */
public class HeadPhotoInfo extends DataResponse {
    public String headPhoto; // 头像地址

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (isAvailable()) {
            headPhoto = jsonObject.optString("headPhoto");
        }
    }
}
