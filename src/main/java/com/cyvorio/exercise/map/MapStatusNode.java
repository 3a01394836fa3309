/*
 * Positioned status node read from JSON, with lock, unlock and three numbered status strings, plus
 * an optional frame animation under pic_node.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

import org.json.JSONObject;

public class MapStatusNode extends MapBounds implements Serializable {

    public String lockStatus;
    public String unlockStatus;
    public String status1;
    public String status2;
    public String status3;
    public MapFrameAnimation picNode;

    @Override
    public void parseJson(JSONObject obj) {
        super.parseJson(obj);
        if (obj == null) {
            return;
        }
        lockStatus = obj.optString("status_lock");
        unlockStatus = obj.optString("status_unlock");
        status1 = obj.optString("status_1");
        status2 = obj.optString("status_2");
        status3 = obj.optString("status_3");
        JSONObject picNodeJson = obj.optJSONObject("pic_node");
        // The pic_node animation is created only when that key holds a JSON object, so on a fresh
        // node picNode stays null otherwise.
        if (picNodeJson != null) {
            picNode = new MapFrameAnimation();
            picNode.parseJson(picNodeJson);
        }
    }
}
