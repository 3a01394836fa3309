/*
 * Parses a flat list of textbooks, each a name and a numeric id, read directly from the data array
 * of the response.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：教材列表响应
 */
public class TextbookListResponse extends DataResponse{
    /**
     * parse appends, so repeated calls duplicate entries; the list stays empty when data is
     * missing or not an array.
     */
    public List<Textbook> textbooks = new ArrayList<>();
    public static class Textbook implements Serializable {
        //教材名称
        public String textbookName;
        //教材ID
        public int textbookId;

        /**
         * A list entry that is not a JSON object comes in as null and throws NullPointerException
         * here.
         */
        public Textbook(JSONObject object) {
            textbookName = object.optString("textbookName");
            textbookId = object.optInt("textbookId");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if(json == null)
            return;
        if(json.optJSONArray("data") == null)
            return;

        JSONArray array = json.optJSONArray("data");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                Textbook book = new Textbook(item);
                textbooks.add(book);
            }
        }
    }
}
