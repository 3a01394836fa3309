/*
 * Positioned voice node whose JSON adds two source strings, read from src_girl and src_boy, to the
 * bounds read by MapBounds.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

import org.json.JSONObject;

public class MapVoiceNode extends MapBounds implements Serializable {

    public String girlSrc;
    public String boySrc;

    @Override
    public void parseJson(JSONObject obj) {
        super.parseJson(obj);
        if (obj == null) {
            return;
        }
        girlSrc = obj.optString("src_girl");
        boySrc = obj.optString("src_boy");
    }
}
