/*
 * Parses a class lookup response: after the base parse, classId, names, head photo and leftTimes
 * come from the nested "data" object, while extraValue is never read from JSON and stays 0 unless
 * assigned.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class ClassInfo extends DataResponse implements Serializable {

    public String classId;
    public String className;
    public String schoolName;
    public String headPhoto;
    public int leftTimes; // 剩余次数
    /** The PK started against this class; set by the caller once the PK is created. */
    public int pkId;
    public int extraValue;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without a "data" object every parsed field keeps its default: null strings and leftTimes
        // 0.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            classId = data.optString("classId");
            className = data.optString("className");
            schoolName = data.optString("schoolName");
            headPhoto = data.optString("headPhoto");
            leftTimes = data.optInt("leftTimes");
        }
    }

}
