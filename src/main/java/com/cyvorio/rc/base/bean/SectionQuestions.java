/*
 * Parses the questions of one section. After DataResponse reads the envelope, parse reads the
 * section id from "data" and builds a Question from each object in "questionList". Each Question
 * reads its id and, from a nested "question" object, its prompt text, image and audio. It also
 * reads its right answer, and its answer options as QuestionOption code/item pairs from
 * "questionItem". The constructor can instead fill in one sample question when testMode is set.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.QuestionOption;

/**
 * 小节题目
 */
public class SectionQuestions extends DataResponse implements Serializable {
    public String sectionId;
    public List<Question> questions;

    /**
     * Read only in the constructor; field initializers run before the constructor body, so the
     * value declared here decides whether sample data is built.
     */
    private boolean testMode = false;

    public SectionQuestions() {
        if (testMode) {
            setErrorCode(1);
            questions = new ArrayList<>();
            Question question = new Question();
            question.text = "哈哈哈哈哈哈哈哈哈";
            question.imageUrl = "";
            question.audioUrl = "";
            for (int i = 0; i < 3; i++) {
                QuestionOption option = new QuestionOption();
                option.code = String.valueOf(i + 65);
                option.item = "为了寻找配偶交配" + i;
                question.options.add(option);
            }
            questions.add(question);
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {

            sectionId = data.optString("sectionId");
            JSONArray array = data.optJSONArray("questionList");
            // questions is rebuilt on each parse when "data" exists, replacing any sample list; it
            // is empty when "questionList" is missing or has no objects.
            questions = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        questions.add(new Question(object));
                    }
                }
            }

        }
    }

    public static class Question implements Serializable {

        public String questionId;
        public String text;
        public String imageUrl;
        public String audioUrl;
        public String rightAnswer;

        /**
         * Starts as "A" and is not set from the JSON in this class.
         */
        public String defaultOption = "A";

        public List<QuestionOption> options;

        public Question() {
            // options is always created, so callers can add to it without a null check; the sample
            // builder relies on this.
            options = new ArrayList<>();
        }

        public Question(JSONObject jsonObject) {
            options = new ArrayList<>();
            questionId = jsonObject.optString("questionId");
            JSONObject question = jsonObject.optJSONObject("question");
            // Without a nested "question" object, text, imageUrl and audioUrl stay null.
            if (question != null) {
                text = question.optString("text");
                imageUrl = question.optString("imageUrl");
                audioUrl = question.optString("audioUrl");
            }
            rightAnswer = jsonObject.optString("rightAnswer");

            JSONArray array = jsonObject.optJSONArray("questionItem");
            if (array != null) {
                for (int i = 0 ; i < array.length() ; i ++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        QuestionOption option = new QuestionOption();
                        option.code = object.optString("code");
                        option.item = object.optString("item");
                        options.add(option);
                    }
                }
            }
        }
    }
}
