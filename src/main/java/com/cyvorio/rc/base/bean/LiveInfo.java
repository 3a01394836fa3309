package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class LiveInfo extends DataResponse {
    public LiveIntroContent liveIntro;

    @Override
    public void parse(JSONObject json) {
        // jData and liveObj are not null-checked, so a response without "data" or "liveInfo"
        // throws.
        super.parse(json);

        if (json != null) {
            JSONObject jData = json.optJSONObject("data");
            JSONObject liveObj = jData.optJSONObject("liveInfo");
            liveIntro = new LiveIntroContent();
            liveIntro.text = liveObj.optString("text");
            liveIntro.img = liveObj.optString("img");
            liveIntro.audio = liveObj.optString("audio");
        }
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to its LiveInfo.
     */
    public class LiveIntroContent {
        public String text;
        public String img;
        public String audio;
    }
}
