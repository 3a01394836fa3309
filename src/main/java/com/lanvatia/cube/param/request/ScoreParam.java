package com.lanvatia.cube.param.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request part of a task: its reference text, and whether the cloud should keep the audio
 * and answer with its URL.
 */
public abstract class ScoreParam {

    private final String refText;
    private boolean attachAudioUrl;

    protected ScoreParam(String refText) {
        this.refText = refText;
    }

    public void setAttachAudioUrl(boolean attachAudioUrl) {
        this.attachAudioUrl = attachAudioUrl;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("refText", refText);
            json.put("attachAudioUrl", attachAudioUrl ? 1 : 0);
        } catch (JSONException e) {
            // only strings and numbers are put
        }
        return json;
    }
}
