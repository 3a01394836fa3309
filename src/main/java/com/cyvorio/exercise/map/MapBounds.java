/*
 * Base for map elements that carry a position and size read from JSON.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class MapBounds implements Serializable {

    public int left;
    public int top;
    public int width;
    public int height;

    /**
     * A null object leaves the fields unchanged. Missing keys read as 0 through optInt.
     */
    public void parseJson(final JSONObject obj) {
        if (obj == null) {
            return;
        }
        left = obj.optInt("x");
        top = obj.optInt("y");
        width = obj.optInt("w");
        height = obj.optInt("h");
    }
}
