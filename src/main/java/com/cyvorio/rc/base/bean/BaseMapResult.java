/*
 * Reads the choosable maps from a server reply. parse first lets the base response read its own
 * fields. It then builds one MapInfo from each object in data.mapList. If "data" is missing,
 * mapList is left untouched. If "mapList" is missing, the list is empty.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The maps that can be chosen.
 */
public class BaseMapResult extends DataResponse implements Serializable {
    public List<MapInfo> mapList;

    public static class MapInfo implements Serializable {
        public String mapId;
        public String title;
        public String subTitle;
        public String imageUrl;
        public int personCount;
        public int goldCoins;
        public int state;
        public int finishedNum;
        public int totalNum;

        public MapInfo() {
        }

        /**
         * Any missing key falls back to org.json's defaults: "" for strings and 0 for numbers.
         */
        public MapInfo(JSONObject json) {
            mapId = json.optString("mapId");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            imageUrl = json.optString("imageUrl");
            personCount = json.optInt("personCount");
            goldCoins = json.optInt("goldCoins");
            state = json.optInt("state");
            finishedNum = json.optInt("finishedNum");
            totalNum = json.optInt("totalNum");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray mapListArray = data.optJSONArray("mapList");
        // A new list on each parse replaces the one from any earlier reply.
        mapList = new ArrayList<MapInfo>();
        if (mapListArray != null) {
            for (int i = 0; i < mapListArray.length(); i++) {
                JSONObject item = mapListArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    mapList.add(new MapInfo(item));
                }
            }
        }
    }
}
