package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reading question of a homework overview, with the pupil's answers and the right ones.
 */
public class ReadingQuestion implements Serializable {
    public String question;
    public String shortQuestion;
    public int redoTimes;
    public boolean right;
    public boolean flagged;
    public List<AnswerItem> questionItems;
    public List<AnswerItem> originAnswerItems;
    public List<AnswerItem> currentAnswerItems;
    public List<AnswerItem> rightAnswerItems;

    public static class AnswerItem implements Serializable {
        public int blankId;
        public String choice;
        public String combine;
        public String item;

        public AnswerItem() {
        }

        public AnswerItem(JSONObject json) {
            blankId = json.optInt("blankId");
            choice = json.optString("choice");
            combine = json.optString("combine");
            item = json.optString("item");
        }
    }

    public ReadingQuestion() {
    }

    public ReadingQuestion(JSONObject json) {
        question = json.optString("question");
        shortQuestion = json.optString("shortQuestion");
        redoTimes = json.optInt("redoTimes");
        right = json.optBoolean("right");
        flagged = json.optBoolean("flagged");
        JSONArray questionItemsArray = json.optJSONArray("questionItems");
        questionItems = new ArrayList<AnswerItem>();
        if (questionItemsArray != null) {
            for (int i = 0; i < questionItemsArray.length(); i++) {
                JSONObject item = questionItemsArray.optJSONObject(i);
                if (item != null) {
                    questionItems.add(new AnswerItem(item));
                }
            }
        }
        JSONArray originAnswerItemsArray = json.optJSONArray("originAnswerItems");
        originAnswerItems = new ArrayList<AnswerItem>();
        if (originAnswerItemsArray != null) {
            for (int i = 0; i < originAnswerItemsArray.length(); i++) {
                JSONObject item = originAnswerItemsArray.optJSONObject(i);
                if (item != null) {
                    originAnswerItems.add(new AnswerItem(item));
                }
            }
        }
        JSONArray currentAnswerItemsArray = json.optJSONArray("currentAnswerItems");
        currentAnswerItems = new ArrayList<AnswerItem>();
        if (currentAnswerItemsArray != null) {
            for (int i = 0; i < currentAnswerItemsArray.length(); i++) {
                JSONObject item = currentAnswerItemsArray.optJSONObject(i);
                if (item != null) {
                    currentAnswerItems.add(new AnswerItem(item));
                }
            }
        }
        JSONArray rightAnswerItemsArray = json.optJSONArray("rightAnswerItems");
        rightAnswerItems = new ArrayList<AnswerItem>();
        if (rightAnswerItemsArray != null) {
            for (int i = 0; i < rightAnswerItemsArray.length(); i++) {
                JSONObject item = rightAnswerItemsArray.optJSONObject(i);
                if (item != null) {
                    rightAnswerItems.add(new AnswerItem(item));
                }
            }
        }
    }
}
