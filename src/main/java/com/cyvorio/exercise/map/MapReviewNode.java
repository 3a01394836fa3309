/*
 * Positioned review node read from JSON. It has five status strings, an optional frame animation
 * under pic_node, and two optional image nodes under status_review_1 and status_review_2. Its
 * fields match MapStatusNode's, plus the two review image nodes.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

import org.json.JSONObject;

public class MapReviewNode extends MapBounds implements Serializable {

    public String lockStatus;
    public String unlockStatus;
    public String status1;
    public String status2;
    public String status3;
    public MapFrameAnimation picNode;

    public MapImageNode reviewNodeOne;
    public MapImageNode reviewNodeTwo;

    @Override
    public void parseJson(JSONObject obj) {
        // Like the other nodes this calls super.parseJson, so left, top, width and
        // height are read from the JSON.
        if (obj == null) {
            // A null object returns before the bounds are touched, so every field stays as it was.
            return;
        }
        super.parseJson(obj);
        lockStatus = obj.optString("status_lock");
        unlockStatus = obj.optString("status_unlock");
        status1 = obj.optString("status_1");
        status2 = obj.optString("status_2");
        status3 = obj.optString("status_3");
        JSONObject picNodeJson = obj.optJSONObject("pic_node");
        // Nested objects are parsed only when present. An absent key leaves the matching field
        // null on a freshly created node.
        if (picNodeJson != null) {
            picNode = new MapFrameAnimation();
            picNode.parseJson(picNodeJson);
        }
        JSONObject imageNodeOneJson = obj.optJSONObject("status_review_1");
        if (imageNodeOneJson != null) {
            reviewNodeOne = new MapImageNode();
            reviewNodeOne.parseJson(imageNodeOneJson);
        }
        JSONObject imageNodeTwoJson = obj.optJSONObject("status_review_2");
        if (imageNodeTwoJson != null) {
            reviewNodeTwo = new MapImageNode();
            reviewNodeTwo.parseJson(imageNodeTwoJson);
        }
    }
}
