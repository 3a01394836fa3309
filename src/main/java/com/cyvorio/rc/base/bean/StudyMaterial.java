/*
 * Reads study material from the top-level response: image, audio and video references and an
 * optional list of sentence details. Each detail is parsed by its own SentenceDetail.parse.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyMaterial extends DataResponse {
    public String image;
    public String audio;
    public String video;
    public List<SentenceDetail> details;

    @Override
    public void parse(JSONObject response) {
        super.parse(response);
        if (response != null) {
            image = response.optString("image");
            audio = response.optString("audio");
            video = response.optString("video");
            JSONArray jsonDetails = response.optJSONArray("detail");
            // details is left untouched, so it is null on a fresh object, when "detail" is missing
            // or empty. Callers must check for null rather than for an empty list.
            if (null != jsonDetails && jsonDetails.length() > 0) {
                details = new ArrayList<>();
                for (int i = 0; i < jsonDetails.length(); i++) {
                    SentenceDetail detail = new SentenceDetail();
                    detail.parse(jsonDetails.optJSONObject(i));
                    details.add(detail);
                }
            }
        }
    }


    /**
     * Non-static inner class, so each detail belongs to the StudyMaterial whose parse created it.
     */
    public class SentenceDetail extends DataResponse {
        public String englishSentence;
        public String chineseSentence;
        public String chineseWord;
        public String wordProperty;

        @Override
        public void parse(JSONObject response) {
            super.parse(response);
            if (response != null) {
                englishSentence = response.optString("englishSentence");
                // chineseSentence is read from the key "chinseSentence".
                chineseSentence = response.optString("chinseSentence");
                chineseWord = response.optString("chineseWord");
                wordProperty = response.optString("wordProperty");
            }
        }
    }

}
