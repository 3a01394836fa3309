/*
 * Reads a question's content and its blanks from JSON, turning each object in "blankAnswers" into
 * a BlankAnswerInfo.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A question whose images are loaded ahead: its text and its blanks.
 */
public class QuestionInfo implements Serializable {
    public String content;
    public List<BlankAnswerInfo> blankAnswers;

    public QuestionInfo() {
    }

    public QuestionInfo(JSONObject json) {
        content = json.optString("content");
        JSONArray blankAnswersArray = json.optJSONArray("blankAnswers");
        // Never null after the JSON constructor: empty when the array is missing, and entries that
        // are not objects are skipped.
        blankAnswers = new ArrayList<BlankAnswerInfo>();
        if (blankAnswersArray != null) {
            for (int i = 0; i < blankAnswersArray.length(); i++) {
                JSONObject item = blankAnswersArray.optJSONObject(i);
                if (item != null) {
                    blankAnswers.add(new BlankAnswerInfo(item));
                }
            }
        }
    }
}
