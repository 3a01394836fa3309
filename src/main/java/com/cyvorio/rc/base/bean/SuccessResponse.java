/*
 * Reads a single top-level flag, true only when "isSuccessful" is the integer 1.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 返回简单是否成功的标志的数据模型。
 */
public class SuccessResponse extends DataResponse {

    public boolean isSuccessful;

    /**
     * The base parse is not called, and a null argument leaves the flag unchanged.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            isSuccessful = jsonObject.optInt("isSuccessful") == 1;
        }
    }
}
