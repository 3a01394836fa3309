/*
 * Collects the red packets in a response's "data"."redPacket" array. Each packet holds an id,
 * name, subtitle, two discounts, grade, course id, expiry and usage limit.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketInfo extends DataResponse implements Serializable {

    public List<RedPacket> redPackets = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing "data" or "redPacket" adds no packet; the list is never cleared
        // between parses.
        JSONObject dataObject = jsonObject.optJSONObject("data");

        // Folding the null checks into the loop condition lets a missing array fall through with
        // zero iterations.
        JSONArray redPacketArray = dataObject == null ? null : dataObject.optJSONArray("redPacket");
        for (int i = 0; redPacketArray != null && i < redPacketArray.length(); i++) {
            // A non-object element gives null, which the constructor tolerates, so an empty packet
            // is still added.
            RedPacket redPacket = new RedPacket(redPacketArray.optJSONObject(i));
            redPackets.add(redPacket);
        }
    }

    public static class RedPacket implements Serializable {

        //红包编号
        public String boxId;
        //红包名称
        public String name;
        //红包描述
        public String subTitle;
        //红包百分比
        public String percentDiscount;
        //红包整数
        public String numberDiscount;
        //年级
        public int grade;
        //课程ID
        public String courseId;
        //过期时间
        public String expireDate;

        /**
         * Lets a packet be created without JSON; all text fields stay null and grade stays 0.
         */
        public RedPacket() {
        }

        public RedPacket(JSONObject jsonObject) {
            if (jsonObject != null) {
                boxId = jsonObject.optString("boxId");
                name = jsonObject.optString("name");
                subTitle = jsonObject.optString("subTitle");
                // Both discount values stay text, so callers must convert them before any
                // arithmetic.
                percentDiscount = jsonObject.optString("percentDiscount");
                numberDiscount = jsonObject.optString("numberDiscount");
                courseId = jsonObject.optString("courseId");
                expireDate = jsonObject.optString("expireDate");
                grade = jsonObject.optInt("grade");
                // limitText is declared after the constructor but has no initializer, so the value
                // set here stands.
                limitText = jsonObject.optString("limitText");
            }
        }
        //使用限制
        public String limitText;
    }
}
