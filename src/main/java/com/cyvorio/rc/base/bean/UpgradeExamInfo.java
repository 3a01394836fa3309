/*
 * Parses an upgrade exam into a book name, ids, a time limit and its questions, extending
 * HomeworkDetail2. This parse replaces the parent's and does not call it, so only the fields set
 * here are filled. Questions from "questList" come first, then those from "questionList", all in
 * one list. The list is also assigned to the inherited questions field, so both names refer to the
 * same list.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cyvorio.rc.base.bean.question.Question;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeExamInfo extends HomeworkDetail2 implements Serializable{

    public String upgradeId;
    public String bookName;
    public String evaluateId;
    public int limitTime;
    public List<Question> questions2;

    @Override
    public void parse(JSONObject json) {
        // Without a "data" object nothing is assigned, and questions2 and questions keep their
        // earlier values.
        JSONObject dataJSON = json.optJSONObject("data");
        if (dataJSON != null) {
            bookName = dataJSON.optString("bookName");
            upgradeId = dataJSON.optString("upgradeId");
            evaluateId = dataJSON.optString("evaluateId");
            limitTime = dataJSON.optInt("limitTime");

            // questions2 is non-null whenever "data" exists, and it may be empty; the players read it as questions.
            questions = questions2 = new ArrayList<>();
            JSONArray questArray = dataJSON.optJSONArray("questList");
            Question question2;
            // Elements that are not objects are skipped, so an array of an object, the number 5
            // and another object gives two questions.
            if (questArray != null && questArray.length() > 0) {
                for (int i = 0; i < questArray.length(); i++) {
                    JSONObject questObject = questArray.optJSONObject(i);
                    if (questObject != null) {
                        question2 = new Question(questObject);
                        questions2.add(question2);
                    }
                }
            }

            // These are appended after the questList entries, so 2 items in questList and 3 in
            // questionList give 5 questions in that order.
            JSONArray questionArray = dataJSON.optJSONArray("questionList");
            Question question;
            if (questionArray != null && questionArray.length() > 0) {
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject questionObject = questionArray.optJSONObject(i);
                    if (questionObject != null) {
                        question = new Question(questionObject);
                        questions2.add(question);
                    }
                }
            }
        }
    }

}
