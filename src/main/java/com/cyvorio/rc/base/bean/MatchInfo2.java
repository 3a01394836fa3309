/*
 * Parses a match: its name and an ordered list of arenas, each holding a type, id, title and
 * description.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfo2 extends DataResponse implements Serializable {

    public String matchName;

    public List<ArenaInfo> arenas;

    /**
     * arenas is created here and parse only appends to it.
     */
    public MatchInfo2() {
        arenas = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The catch covers getJSONObject failing on a non-object element. Parsing stops at that
        // element, keeping matchName and any arenas already added.
        try {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            matchName = dataObject.optString("matchName");
            JSONArray array = dataObject.optJSONArray("arenaList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ArenaInfo arenaInfo = new ArenaInfo(array.getJSONObject(i));
                    arenas.add(arenaInfo);
                }
            }
        } catch (JSONException e) {
        }
    }

    public static class ArenaInfo {
        public int arenaType;
        public int arenaId;
        public String arenaTitle;
        public String arenaDescription;

        public static final int ARENA_TYPE_INTEGRAL = 1;

        public ArenaInfo(JSONObject jo) {
            // A missing "arenaType" defaults to ARENA_TYPE_INTEGRAL (1), and a missing "arenaId"
            // defaults to 0.
            arenaType = jo.optInt("arenaType", ARENA_TYPE_INTEGRAL);
            arenaId = jo.optInt("arenaId", 0);
            arenaTitle = jo.optString("arenaTitle");
            arenaDescription = jo.optString("arenaDescription");
        }
    }
}
