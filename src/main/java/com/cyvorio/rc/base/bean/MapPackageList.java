/*
 * Parses a list of map packages from the "data" object of a response. packageCount comes from
 * "packageCount", and each object in "packageList" becomes a MapPackageItem with its fields copied
 * one by one. packages is replaced with a new empty list at the start of each parse. It is
 * therefore non-null afterwards even when "data" is missing. Elements that are not objects are
 * skipped.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapPackageList extends DataResponse implements Serializable {
    
    public int packageCount;
    public List<MapPackageItem> packages;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Created before the "data" check, so repeated parse calls never accumulate entries.
        // Callers get an empty list instead of null.
        packages = new ArrayList<MapPackageItem>();
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            // The server's own count, never compared with the size of packages. The two can differ
            // when non-object elements are skipped.
            packageCount = dataObj.optInt("packageCount");
            JSONArray packageArray = dataObj.optJSONArray("packageList");
            if (packageArray != null && packageArray.length() > 0) {
                for (int index = 0; index < packageArray.length(); ++index) {
                    JSONObject tmpObj = packageArray.optJSONObject(index);
                    if (tmpObj != null) {
                        MapPackageItem mapItem = new MapPackageItem();
                        mapItem.id = tmpObj.optString("id");

                        mapItem.name = tmpObj.optString("name");
                        mapItem.description = tmpObj.optString("description");
                        mapItem.status = tmpObj.optString("status");
                        mapItem.productId = tmpObj.optString("productId");
                        mapItem.mapUrl = tmpObj.optString("mapUrl");
                        mapItem.backgroundUrl = tmpObj.optString("backgroundUrl");
                        mapItem.bookIconUrl = tmpObj.optString("bookIconUrl");
                        mapItem.medalIconUrl = tmpObj.optString("medalIconUrl");
                        mapItem.mapVersion = tmpObj.optString("mapVersion");
                        mapItem.time = tmpObj.optString("time");
                        mapItem.totalProgress = tmpObj.optInt("totalProgress");
                        // optDouble returns NaN when "price" is missing or not numeric, so such a
                        // price reads as NaN, not 0.
                        mapItem.price = tmpObj.optDouble("price");
                        mapItem.packageEnable = tmpObj.optBoolean("packageEnable");
                        mapItem.passed = tmpObj.optBoolean("passed");
                        mapItem.progress = tmpObj.optInt("progress");
                        mapItem.leftCoins = tmpObj.optInt("leftCoins");


                        packages.add(mapItem);
                    }
                }
            }
        }
    }

    /**
     * Holder filled field by field in MapPackageList.parse. status and time stay as the strings
     * received.
     */
    public static class MapPackageItem implements Serializable {
        public String id;

        public String name;
        public String description;
        
        public String status;
        public String productId;
        
        public String mapUrl;
        public String backgroundUrl;
        public String bookIconUrl;
        public String medalIconUrl;
        
        public String mapVersion;
        public String time;
        public int totalProgress;
        public double price;
        public boolean packageEnable;
        public boolean passed;
        public int progress;
        public int leftCoins;

    }

}
