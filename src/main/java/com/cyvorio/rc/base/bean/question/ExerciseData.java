/*
 * Reads one practice question from JSON: two type codes, an evaluation text, the choice answer and
 * the choices, each choice holding only its content. answerList starts empty and is not read from
 * the JSON.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A practice question: its type, choices and the pupil's answers.
 */
public class ExerciseData implements Serializable {
    public int type;
    public int questionType;
    public String evaluationText;
    public String choiceAnswer;
    public List<Choice> choiceList;

    public static class Choice implements Serializable {
        public String content;

        public Choice() {
        }

        public Choice(JSONObject json) {
            content = json.optString("content");
        }
    }

    public ExerciseData() {
    }

    public ExerciseData(JSONObject json) {
        type = json.optInt("type");
        questionType = json.optInt("questionType");
        evaluationText = json.optString("evaluationText");
        choiceAnswer = json.optString("choiceAnswer");
        JSONArray choiceListArray = json.optJSONArray("choiceList");
        // The JSON constructor always leaves choiceList non-null, empty when "choiceList" is
        // missing; the no-argument constructor leaves it null. Entries that are not objects are
        // skipped.
        choiceList = new ArrayList<Choice>();
        if (choiceListArray != null) {
            for (int i = 0; i < choiceListArray.length(); i++) {
                JSONObject item = choiceListArray.optJSONObject(i);
                if (item != null) {
                    choiceList.add(new Choice(item));
                }
            }
        }
    }

    // The pupil's answers, one a blank, in the order they were last edited.
    public List<BlankAnswer> answerList = new ArrayList<BlankAnswer>();
}
