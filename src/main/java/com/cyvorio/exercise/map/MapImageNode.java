/*
 * Positioned image node whose JSON adds a single "src" value to the bounds read by MapBounds.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

import org.json.JSONObject;

public class MapImageNode extends MapBounds implements Serializable {

    public String src;

    @Override
    public void parseJson(JSONObject obj) {
        super.parseJson(obj);
        if (obj == null) {
            return;
        }
        src = obj.optString("src");
    }
}
