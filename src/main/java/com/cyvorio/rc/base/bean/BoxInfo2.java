/*
 * Holds one box record (an id plus integer type, cost type, cost amount and status) and can be
 * built empty, from a type alone, or from a JSON object.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BoxInfo2 implements Serializable {

    public String boxId;        // 宝箱id
    public int boxType;         // 宝箱类型
    public int costType;        // 消耗类型
    public int costValue;       // 消耗数量
    public int status;          // 宝箱状态

    public BoxInfo2(){

    }

    public BoxInfo2(int type){
        boxType = type;
    }

    /**
     * A null object leaves every field at its default. Missing keys give "" or 0, and the id is
     * read from the key "boxID".
     */
    public BoxInfo2(JSONObject jsonObject) {
        if (jsonObject != null) {
            boxId = jsonObject.optString("boxID");
            boxType = jsonObject.optInt("boxType");
            costType = jsonObject.optInt("costType");
            costValue = jsonObject.optInt("costValue");
            status = jsonObject.optInt("status");
        }
    }
}
