/*
 * Parses a list of maps. parse lets DataResponse read the envelope, then turns each object in
 * "data"."mapList" into a MapItem with flat string, number and flag fields. mapList is created
 * before "data" is checked, so after parse it is never null; it is empty when "data" or the array
 * is missing or empty, and non-object entries are skipped. mapCount is read as sent and is not
 * checked against the list size.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 地图列表
 *
 */
public class MapList extends DataResponse implements Serializable {

    public int mapCount;
    public List<MapItem> mapList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        mapList = new ArrayList<>();
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            mapCount = data.optInt("mapCount");

            JSONArray array = data.optJSONArray("mapList");
            if (array != null && array.length() > 0) {
                for (int i = 0 ; i < array.length() ;i ++) {
                    JSONObject temp = array.optJSONObject(i);
                    if (temp != null) {
                        MapItem item = new MapItem();
                        item.packageId = temp.optString("packageId");
                        item.name = temp.optString("name");
                        item.description = temp.optString("description");
                        item.status = temp.optString("status");
                        item.productId = temp.optString("productId");
                        item.mapUrl = temp.optString("mapUrl");
                        item.backgroundUrl = temp.optString("backgroundUrl");
                        item.iconUrl = temp.optString("iconUrl");
                        item.medalUrl = temp.optString("medalUrl");
                        item.mapVersion = temp.optString("mapVersion");
                        item.time = temp.optString("time");
                        item.totalStar = temp.optInt("totalStar");
                        // optDouble yields NaN, not 0, when "price" is missing or not a number.
                        item.price = temp.optDouble("price");
                        item.mapEnable = temp.optBoolean("mapEnable");

                        item.star = temp.optInt("star");
                        // Derived rather than read: a map counts as completed once its stars reach
                        // the total, e.g. star 3 of totalStar 3 is true and 2 of 3 is false; with
                        // both keys missing it is 0 >= 0, so true.
                        item.completed = item.star >= item.totalStar;
                        item.coins = temp.optInt("coins");
                        item.totalCoins = temp.optInt("totalCoins");
                        item.studentNum = temp.optInt("studentNum");

                        mapList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Plain holder filled field by field in MapList.parse; it does no parsing of its own.
     */
    public static class MapItem implements Serializable {
        public String packageId;
        public String name;
        public String description;
        public String status;
        public String productId;
        public String mapUrl;
        public String backgroundUrl;
        public String iconUrl;
        public String medalUrl;
        public String mapVersion;
        public String time;
        public int totalStar;
        public double price;
        public boolean mapEnable;
        public boolean completed;

        public int coins;
        public int totalCoins;
        public int star;
        public int studentNum;
    }
}
