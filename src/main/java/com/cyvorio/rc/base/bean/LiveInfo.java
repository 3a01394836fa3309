/*
 * Extracts the object at "data" then "liveInfo" in a response into a LiveIntroContent holding
 * text, image and audio strings.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class LiveInfo extends DataResponse {
    public LiveIntroContent liveIntro;

    @Override
    public void parse(JSONObject json) {
        // A response without "data" or "liveInfo" leaves liveIntro null.
        super.parse(json);

        if (json != null) {
            JSONObject jData = json.optJSONObject("data");
            JSONObject liveObj = jData != null ? jData.optJSONObject("liveInfo") : null;
            if (liveObj == null) {
                return;
            }
            liveIntro = new LiveIntroContent();
            liveIntro.text = liveObj.optString("text");
            liveIntro.img = liveObj.optString("img");
            liveIntro.audio = liveObj.optString("audio");
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the LiveInfo that created
     * it. It does not implement Serializable.
     */
    public class LiveIntroContent {
        public String text;
        public String img;
        public String audio;
    }
}
