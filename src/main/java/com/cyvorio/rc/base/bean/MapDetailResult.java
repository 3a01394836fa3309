/*
 * Reads a map's full detail from a reply. After the base response has parsed its part, parse takes
 * the optional mapInfo and mapDetail objects, four counters, and two arrays turned into lists of
 * LevelInfo and BoxInfo. Each nested class reads its own fields from one JSON object with
 * org.json's defaults for missing keys. If "data" is missing, every field keeps its earlier value.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game map with its levels and treasure boxes.
 */
public class MapDetailResult extends DataResponse implements Serializable {
    public MapInfo mapInfo;
    public MapDetail mapDetail;
    public int rewardCount;
    public int studyCardPrice;

    public static class MapInfo implements Serializable {
        public String mapId;
        public String mapName;
        public String fileKey;
        public int cartoonCount;
        public int lockStatus;

        public MapInfo() {
        }

        public MapInfo(JSONObject json) {
            mapId = json.optString("mapId");
            mapName = json.optString("mapName");
            fileKey = json.optString("fileKey");
            cartoonCount = json.optInt("cartoonCount");
            lockStatus = json.optInt("lockStatus");
        }
    }

    public static class MapDetail implements Serializable {
        public String resourceUrl;

        public MapDetail() {
        }

        public MapDetail(JSONObject json) {
            resourceUrl = json.optString("resourceUrl");
        }
    }

    public static class LevelInfo implements Serializable {
        public String levelId;
        public String levelNo;
        public int status;
        public String knowledgePoint;
        public String videoUrl;

        public LevelInfo() {
        }

        /**
         * levelNo is read as a string while status is read as an int, so the two follow different
         * defaults: "" and 0.
         */
        public LevelInfo(JSONObject json) {
            levelId = json.optString("levelId");
            levelNo = json.optString("levelNo");
            status = json.optInt("status");
            knowledgePoint = json.optString("knowledgePoint");
            videoUrl = json.optString("videoUrl");
        }
    }

    public static class BoxInfo implements Serializable {
        public String bagId;
        public int boxNo;
        public int index;
        public int status;
        public String desc;

        public BoxInfo() {
        }

        /**
         * boxNo and index are separate ints from the reply, and both are 0 when absent.
         */
        public BoxInfo(JSONObject json) {
            bagId = json.optString("bagId");
            boxNo = json.optInt("boxNo");
            index = json.optInt("index");
            status = json.optInt("status");
            desc = json.optString("desc");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject mapInfoObject = data.optJSONObject("mapInfo");
        // A missing or non-object mapInfo leaves the field as it was, which is null on a fresh
        // result.
        if (mapInfoObject != null) {
            mapInfo = new MapInfo(mapInfoObject);
        }
        JSONObject mapDetailObject = data.optJSONObject("mapDetail");
        if (mapDetailObject != null) {
            mapDetail = new MapDetail(mapDetailObject);
        }
        rewardCount = data.optInt("rewardCount");
        studyCardPrice = data.optInt("studyCardPrice");
        // These fields are declared further down but are filled here with the rest of the reply.
        keyCount = data.optInt("keyCount");
        curLevel = data.optInt("curLevel");
        // Both lists are rebuilt on each parse and are empty rather than null when their array is
        // missing.
        levelList = new ArrayList<LevelInfo>();
        JSONArray levels = data.optJSONArray("levelList");
        // The null check sits in the loop condition, so a missing array simply runs no iterations.
        for (int i = 0; levels != null && i < levels.length(); i++) {
            if (levels.optJSONObject(i) != null) {
                levelList.add(new LevelInfo(levels.optJSONObject(i)));
            }
        }
        boxList = new ArrayList<BoxInfo>();
        JSONArray boxes = data.optJSONArray("boxList");
        for (int i = 0; boxes != null && i < boxes.length(); i++) {
            if (boxes.optJSONObject(i) != null) {
                boxList.add(new BoxInfo(boxes.optJSONObject(i)));
            }
        }
    }

    /** The map's levels, its treasure boxes (the badge among them), the keys held and the level reached. */
    public List<LevelInfo> levelList;
    /**
     * Entries that are not objects are skipped, so sizes can be smaller than the arrays in the
     * reply.
     */
    public List<BoxInfo> boxList;
    public int keyCount;
    public int curLevel;
}
