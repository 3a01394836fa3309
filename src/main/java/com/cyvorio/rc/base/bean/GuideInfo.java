/*
 * Reads a guide entry's picture, link, summary text and type from the top-level response rather
 * than from a "data" object.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class GuideInfo extends DataResponse implements Serializable {

    public String pic;

    public String url;

    public String abstractText;

    public int guideType;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        pic = jsonObject.optString("pic");
        url = jsonObject.optString("url");
        // The summary text comes from the key "abstract".
        abstractText = jsonObject.optString("abstract");
        guideType = jsonObject.optInt("guideType");
    }
}
