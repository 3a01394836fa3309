/*
 * Positioned frame animation read from JSON, with a duration, a frame count and a prefix used to
 * generate frame names.
 */
package com.cyvorio.exercise.map;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MapFrameAnimation extends MapBounds implements Serializable {

    public int duration;
    public int count;
    public String prefix;
    public String[] frameNames;

    @Override
    public void parseJson(JSONObject obj) {
        super.parseJson(obj);
        if (obj == null) {
            return;
        }
        duration = obj.optInt("src_duration");
        count = obj.optInt("src_count");
        prefix = obj.optString("src_prefix");
        // Names are built only when a prefix and a nonzero count are present. For example, prefix
        // "star" with count 3 gives star0, star1 and star2. Otherwise frameNames keeps its
        // previous value.
        if (!TextUtils.isEmpty(prefix) && count != 0) {
            frameNames = new String[count];
            for (int i = 0; i < count; i++) {
                frameNames[i] = prefix + i;
            }
        }
    }
}
