/*
 * Reads the opposing class of a class PK from the reply's "data" object, after the base response
 * has parsed its part. Missing keys become "" or 0.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * The class on the other side of a class PK.
 */
public class PkClassInfo extends DataResponse implements Serializable {
    public String classId;
    public String className;
    public String schoolName;
    public String headPhoto;
    public int totalTimes;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        classId = data.optString("classId");
        className = data.optString("className");
        schoolName = data.optString("schoolName");
        headPhoto = data.optString("headPhoto");
        // Read as an int, so a missing or non-numeric value gives 0.
        totalTimes = data.optInt("totalTimes");
    }
}
