/*
 * Reads the avatar frames in the response's data.frameList array into Frame objects, after the
 * base DataResponse parse has run. frames stays null when data or frameList is absent; otherwise
 * it is a fresh list in array order.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 头像框列表
 */
public class FrameList extends DataResponse implements Serializable {

    public List<Frame> frames;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null && dataObj.has("frameList")) {
            // The list is created only when frameList exists, so an empty array gives an empty
            // list rather than null.
            frames = new ArrayList<>();
            JSONArray frameArray = dataObj.optJSONArray("frameList");
            for (int i = 0; i < frameArray.length(); i++) {
                Frame frame = new Frame(frameArray.optJSONObject(i));
                frames.add(frame);
            }
        }
    }

    public static class Frame implements Serializable {
        public String frameId; // 头像框ID
        public String name; // 头像框名称
        public String image; // 头像框图片
        public boolean isGet; // 是否获得
        public boolean inUse; // 是否使用
        public int expireTime; // 失效时间

        public Frame(JSONObject object) {
            frameId = object.optString("frameId");
            name = object.optString("name");
            image = object.optString("image");
            // isGet and inUse are true only for the integer 1; 0, 2 or a missing key give false.
            isGet = object.optInt("isGet") == 1;
            inUse = object.optInt("inUse") == 1;
            expireTime = object.optInt("expireTime");
        }
    }

}
