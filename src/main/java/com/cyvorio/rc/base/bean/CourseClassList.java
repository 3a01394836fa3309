/*
 * Turns the "classList" array of a response into ClassItem objects, keeping each entry's name,
 * status, duration and first mod tag. While doing so it sets hasOpenClass when any entry has
 * status 1.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * Class list bean. classList stays null unless "data" is present and holds "classList".
 */
public class CourseClassList extends DataResponse implements Serializable {

    public List<ClassItem> classList;

    /**
     * Only ever set to true inside parse and never reset, so parsing a second response into the
     * same instance keeps an earlier true.
     */
    public boolean hasOpenClass = false;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null && data.has("classList")) {
            JSONArray jsonArray = data.optJSONArray("classList");
            classList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                ClassItem c = new ClassItem();
                c.name = jsonArray.optJSONObject(i).optString("name");
                c.status = jsonArray.optJSONObject(i).optInt("status");
                if(c.status == 1) {
                    hasOpenClass = true;
                }
                c.courseDuration = jsonArray.optJSONObject(i).optString("courseDuration");
                JSONArray array = jsonArray.optJSONObject(i).optJSONArray("mods");
                // Only the first entry of "mods" is kept, as it stands: mods ["A","B"] gives
                // modTag "A". An empty or missing array leaves modTag null.
                if(array!= null && array.length() > 0) {
                    c.modTag = array.optString(0);
                }
                classList.add(c);
            }
        }
    }

    /**
     * Serializable so the list can be carried with the Serializable outer bean.
     */
    public static class ClassItem implements Serializable {
        public String name;
        public int status;
        public String modTag;
        public String courseDuration;
    }
}
