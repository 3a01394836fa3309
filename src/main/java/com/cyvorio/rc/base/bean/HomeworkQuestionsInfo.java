/*
 * Decodes a homework question set from "data": its id, the match time, and the list of Question
 * objects built from "questionList".
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkQuestionsInfo extends DataResponse implements Serializable {
    public String homeworkId;
    public int matchTime;
    public List<Question> questions;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
            homeworkId = data.optString("homeworkId");
            matchTime = data.optInt("matchTime");
            // questions becomes a non-null list whenever data exists and stays empty if
            // questionList is missing; it is null only when data is absent.
            questions = new ArrayList<>();
            JSONArray questionlist = data.optJSONArray("questionList");
            if (questionlist != null) {
                for (int i = 0; i < questionlist.length(); i++) {
                    JSONObject q = questionlist.optJSONObject(i);
                    // Entries that are not JSON objects are skipped instead of being passed to the
                    // Question constructor.
                    if (q != null) {
                        Question question = new Question(q);
                        questions.add(question);
                    }
                }
            }
        }
    }

}
