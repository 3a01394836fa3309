package com.lanvatia.cube.output;

import com.lanvatia.cube.util.JsonUtil;

import org.json.JSONObject;

/**
 * One JSON result of the engine.
 */
public class JsonResult {

    private String jsonText;

    public JsonResult(String jsonText) {
        this.jsonText = jsonText;
    }

    public String getJsonText() {
        return jsonText;
    }

    public void setJsonText(String jsonText) {
        this.jsonText = jsonText;
    }

    /**
     * 1 error, 2 vad, 3 sound, 4 segment, 5 evaluate, 0 none (see JsonUtil.evaluateJsonType).
     */
    public int getJsonType() {
        return JsonUtil.evaluateJsonType(this);
    }

    /**
     * True when the voice activity detector says the speaker has stopped ("vad_status" 2).
     */
    public boolean isVadStatus2() {
        try {
            return new JSONObject(jsonText).optInt("vad_status") == 2;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return jsonText;
    }
}
