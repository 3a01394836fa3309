/*
 * Parses a reply whose "data" is an array of words into WordItem objects, each of which also
 * parses its "content" string as JSON into a StudyMaterial. words stays null when the array is
 * missing or empty. Exceptions are caught and printed at both levels, so a bad entry leaves a
 * partly filled result instead of ending the parse with an error.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordList extends DataResponse implements Serializable {

    public List<WordItem> words;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // An exception inside this block stops the loop and keeps the words added before it.
        try {
            JSONArray jsonData = jsonObject.optJSONArray("data");
            if (jsonData != null && jsonData.length() > 0) {
                words = new ArrayList<>();
                for (int i = 0; i < jsonData.length(); i++) {
                    WordItem wordItem = new WordItem();
                    wordItem.parse(jsonData.optJSONObject(i));
                    words.add(wordItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each item is created through its WordList, as parse does.
     */
    public class WordItem extends DataResponse {
        public String wordId;
        public String word;
        public int wordType;
        public int subject;
        public String updateTime;
        public StudyMaterial material;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            if (jsonObject != null) {
                try {
                    wordId = jsonObject.optString("wordId");
                    word = jsonObject.optString("word");
                    wordType = jsonObject.optInt("wordType");
                    subject = jsonObject.optInt("subject");
                    updateTime = jsonObject.optString("updateTime");
                    // content holds JSON as a string rather than a nested object, so it is parsed
                    // again; if that parse throws, the fields above stay set and material is left
                    // null.
                    String content = jsonObject.optString("content");
                    JSONObject object = new JSONObject(content);
                    material = new StudyMaterial();
                    material.parse(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
