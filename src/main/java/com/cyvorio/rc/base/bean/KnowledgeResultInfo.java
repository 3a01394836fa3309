/*
 * Decodes the result of a knowledge-point practice from "data". It reads names and ids of the
 * current and next point, course location fields, score figures, a per-question answer summary and
 * the full questions. Both lists are created as soon as data exists, so they are empty rather than
 * null when their arrays are missing, and null only when data itself is absent. Every parsed
 * Question is marked as answered.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeResultInfo extends DataResponse implements Serializable {

    public String nextKnowId;
    public String knowName;
    public String nextKnowName;
    public String courseId;
    public String classId;
    public String lessonId;
    public String courseSectionId;
    public String courseSectionName;
    public int rightRate;
    public int addIntegral;
    public int spendTime;
    public List<AnswerResult> answers;
    public List<Question> questions;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject jsonObject = jo.optJSONObject("data");
        if (jsonObject != null) {
            this.nextKnowId = jsonObject.optString("nextKnowId");
            this.knowName = jsonObject.optString("knowName");
            this.nextKnowName = jsonObject.optString("nextKnowName");
            this.courseId = jsonObject.optString("courseId");
            this.classId = jsonObject.optString("classId");
            this.lessonId = jsonObject.optString("lessonId");
            this.courseSectionId = jsonObject.optString("courseSectionId");
            this.courseSectionName = jsonObject.optString("courseSectionName");
            // rightRate is read as an int here, whereas AbilityResultInfo reads its rightRate as a
            // float.
            this.rightRate = jsonObject.optInt("rightRate");
            this.addIntegral = jsonObject.optInt("addIntegral");
            this.spendTime = jsonObject.optInt("spendTime");
            JSONArray answerResultArray = jsonObject.optJSONArray("answerResult");
            this.answers = new ArrayList<>();

            if (answerResultArray != null) {
                for (int i=0; i < answerResultArray.length(); i ++) {
                    AnswerResult answerResult = new AnswerResult();
                    // isRight is true only when the value is exactly 1; 0, a missing key or any
                    // other number counts as wrong.
                    answerResult.isRight = answerResultArray.optJSONObject(i).optInt("isRight") == 1;
                    answerResult.questionId = answerResultArray.optJSONObject(i).optString("questionId");
                    answerResult.spendTime = answerResultArray.optJSONObject(i).optInt("spendTime");
                    answers.add(answerResult);
                }
            }

            JSONArray questionArray = jsonObject.optJSONArray("questions");
            this.questions = new ArrayList<>();
            if (questionArray != null) {
                for (int i = 0;i < questionArray.length();i ++) {
                   Question question = new Question(questionArray.optJSONObject(i));
                   // hasAnswer is set after construction, replacing whatever value the Question
                   // constructor gave it.
                   question.hasAnswer = true;
                   questions.add(question);
                }
            }
        }
    }

    /**
     * One entry of answerResult: correctness, question id and time spent on that question.
     */
    public static class AnswerResult implements  Serializable {
        public boolean isRight;
        public String questionId;
        public int spendTime;
    }
}
