/*
 * Turns `map.json` text into `MapData`, scaling every position and size from a 750-unit design
 * width to the real screen width. The head, body and tail sections, two node status styles and a
 * tip style are read from fixed top-level keys. A missing key leaves its field null, apart from
 * the tail, which always yields a `MapIcon`. Empty input returns null, while a JSON error is
 * printed and the `MapData` built so far is still returned.
 */
package com.cyvorio.exercise;

import android.text.TextUtils;

import com.cyvorio.exercise.map.MapBounds;
import com.cyvorio.exercise.map.MapData;
import com.cyvorio.exercise.map.MapFactory;
import com.cyvorio.exercise.map.MapFrameAnimation;
import com.cyvorio.exercise.map.MapIcon;
import com.cyvorio.exercise.map.MapImageNode;
import com.cyvorio.exercise.map.MapReviewNode;
import com.cyvorio.exercise.map.MapSection;
import com.cyvorio.exercise.map.MapStatusNode;
import com.cyvorio.exercise.map.MapVoiceNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapParser implements MapFactory {
    @Override
    public MapData createMap(String mapJson, int screenWidth, int screenHeight) {
        if (TextUtils.isEmpty(mapJson)) {
            return null;
        }
        MapData result = new MapData();
        try {
            JSONObject jsonRoot = new JSONObject(mapJson);
            if (jsonRoot != null) {
                // `head_map` fills `sectionTwo` and `body_map` fills `sectionOne`;
                // `ExerciseMapBuilder` lays out `sectionTwo` first.
                result.sectionTwo = parseSection(jsonRoot.optJSONObject("head_map"), screenWidth, screenHeight);
                result.sectionOne = parseSection(jsonRoot.optJSONObject("body_map"), screenWidth, screenHeight);
                result.icon = parseTailMap(jsonRoot.optJSONObject("tail_map"), screenWidth, screenHeight);
                result.reviewNodeOne = parseNodeStyle(jsonRoot.optJSONObject("mission_node_status"), screenWidth);
                result.reviewNodeTwo = parseNodeStyle(jsonRoot.optJSONObject("mission_video_node_status"), screenWidth);
                result.imageNode = parseTextStyle(jsonRoot.optJSONObject("mission_tip"), screenWidth);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null unless width, height and `src` are all present. `type` gets the scaled height:
     * 1334 on a 1080-pixel screen gives 1334 × 1080 / 750 = 1920.96, truncated to 1920.
     */
    private MapSection parseSection(JSONObject objSection, int screenWidth, int screenHeight) {
        if (!isValidSection(objSection)) {
            return null;
        }
        MapSection result = new MapSection();

        try {
            result.index = screenWidth;
            result.type = scaleValue(screenWidth, 750, objSection.optInt("height"));
            result.title = objSection.optString("src");
            // Each list is null when its array is missing or empty. The builder calls `size()` on
            // `frameAnimations` and `statusNodes`, so a section it lays out needs both arrays.
            result.frameAnimations = parsePicNodes(objSection.optJSONArray("pic_node"), screenWidth);
            result.statusNodes = parseMissionNodes(objSection.optJSONArray("mission_node"), screenWidth);
            result.voiceNodes = parseUserNodes(objSection.optJSONArray("user_node"), screenWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The tail object is not validated. If `tail_map` is absent, the call on null is caught here
     * and the `MapIcon` keeps its default fields.
     */
    private MapIcon parseTailMap(JSONObject objSection, int screenWidth, int screenHeight) {
        MapIcon result = new MapIcon();
        try {
            int orgWidth = 750;
            result.width = screenWidth;
            result.height = scaleValue(screenWidth, orgWidth, objSection.optInt("height"));
            result.src = objSection.optString("src");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Array entries that are not JSON objects are skipped, so the result can be shorter than the
     * array.
     */
    private List<MapFrameAnimation> parsePicNodes(JSONArray arrPics, int screenWidth) {
        if (arrPics == null || arrPics.length() == 0) {
            return null;
        }
        List<MapFrameAnimation> result = new ArrayList<MapFrameAnimation>();
        for (int i = 0; i < arrPics.length(); i++) {
            JSONObject objPic = arrPics.optJSONObject(i);
            if (objPic != null) {
                MapFrameAnimation pic = new MapFrameAnimation();
                pic.parseJson(objPic);
                scaleElement(pic, screenWidth);
                result.add(pic);
            }
        }
        return result;
    }

    private List<MapStatusNode> parseMissionNodes(JSONArray arrNodes, int screenWidth) {
        if (arrNodes == null || arrNodes.length() == 0) {
            return null;
        }
        List<MapStatusNode> result = new ArrayList<MapStatusNode>();
        for (int i = 0; i < arrNodes.length(); i++) {
            JSONObject objNode = arrNodes.optJSONObject(i);
            if (objNode != null) {
                MapStatusNode missionNode = new MapStatusNode();
                missionNode.parseJson(objNode);
                scaleElement(missionNode, screenWidth);
                // A status node's `picNode` is scaled separately, because `scaleElement` changes
                // only the element's own four fields.
                if (missionNode.picNode != null) {
                    scaleElement(missionNode.picNode, screenWidth);
                }
                result.add(missionNode);
            }
        }
        return result;
    }

    private MapReviewNode parseNodeStyle(JSONObject objNodeStatus, int screenWidth) {
        if (objNodeStatus == null) {
            return null;
        }
        MapReviewNode mapNodeStyle = new MapReviewNode();
        mapNodeStyle.parseJson(objNodeStatus);
        // The style and each of its three nested nodes are scaled once each.
        scaleElement(mapNodeStyle, screenWidth);
        if (mapNodeStyle.picNode != null) {
            scaleElement(mapNodeStyle.picNode, screenWidth);
        }
        if (mapNodeStyle.reviewNodeOne != null) {
            scaleElement(mapNodeStyle.reviewNodeOne, screenWidth);
        }
        if (mapNodeStyle.reviewNodeTwo != null) {
            scaleElement(mapNodeStyle.reviewNodeTwo, screenWidth);
        }
        return mapNodeStyle;
    }

    private MapImageNode parseTextStyle(JSONObject objMissionTip, int screenWidth) {
        if (objMissionTip == null) {
            return null;
        }
        MapImageNode mapTipStyle = new MapImageNode();
        mapTipStyle.parseJson(objMissionTip);
        scaleElement(mapTipStyle, screenWidth);
        return mapTipStyle;
    }


    private List<MapVoiceNode> parseUserNodes(JSONArray arrUsers, int screenWidth) {
        if (arrUsers == null || arrUsers.length() == 0) {
            return null;
        }
        List<MapVoiceNode> result = new ArrayList<MapVoiceNode>();
        for (int i = 0; i < arrUsers.length(); i++) {
            JSONObject objUser = arrUsers.optJSONObject(i);
            if (objUser != null) {
                MapVoiceNode pic = new MapVoiceNode();
                pic.parseJson(objUser);
                scaleElement(pic, screenWidth);
                result.add(pic);
            }
        }
        return result;
    }

    /**
     * `optInt` gives 0 and `optString` gives an empty string for missing keys, so a section
     * lacking any of the three keys is rejected.
     */
    private boolean isValidSection(JSONObject obj) {
        try {
            if (obj != null) {
                int width = obj.optInt("width");
                int height = obj.optInt("height");
                String src = obj.optString("src");
                return width != 0 && height != 0 && !TextUtils.isEmpty(src);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scales in place, so each element must pass through here exactly once. A second pass would
     * scale it again.
     */
    private void scaleElement(MapBounds element, int screenWidth) {
        if (element != null) {
            int orgWidth = 750;
            element.left = scaleValue(screenWidth, orgWidth, element.left);
            element.top = scaleValue(screenWidth, orgWidth, element.top);
            element.width = scaleValue(screenWidth, orgWidth, element.width);
            element.height = scaleValue(screenWidth, orgWidth, element.height);
        }
    }

    /**
     * The integer product is divided by a float and truncated, so 100 on a 1080 screen gives
     * 108000 / 750 = 144. An `orgWidth` of 0 returns the value unscaled.
     */
    public static int scaleValue(int screenWidth, float orgWidth, int orgValue) {
        if (orgWidth != 0) {
            return (int) (orgValue * screenWidth / orgWidth);
        }
        return orgValue;
    }
}
