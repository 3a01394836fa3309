/*
 * Parses a two-dimensional textbook grid, where data.textBookList is an array of rows and each row
 * is an array of items with an id and a name.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：教材表格响应
 */
public class TextbookGridResponse extends DataResponse{
    public String textbook;
    /**
     * Null when data or textBookList is missing or empty; e.g. [[a,b],[c]] becomes two rows
     * holding two items and one item.
     */
    public List<List<TextbookItem>> textbookGrid;

    public static class TextbookItem implements Serializable {
        public int teachingAssistId;
        public String textbookName;
        public TextbookItem(JSONObject object){
            // A null cell, which comes from a non-object entry, yields an item with id 0 and a
            // null name instead of failing.
            if(object != null){
                teachingAssistId = object.optInt("teachingAssistId");
                textbookName = object.optString("textbookName");
            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject object = json.optJSONObject("data");
        if(object == null)
            return;
        textbook = object.optString("textbook");
        JSONArray array = object.optJSONArray("textBookList");
        if (array == null || array.length() == 0)
            return;

        textbookGrid = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each row must be an array; a non-array row gives null, and items.length() then
            // throws NullPointerException.
            JSONArray items = array.optJSONArray(i);
            List<TextbookItem> itemList = new ArrayList<>();
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                TextbookItem textItem = new TextbookItem(item);
                itemList.add(textItem);
            }
            textbookGrid.add(itemList);
        }
    }
}
