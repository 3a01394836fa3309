package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The questions of a checked homework as the overview shows them.
 */
public class HomeworkQuestion implements Serializable {

    public static class QuestionData implements Serializable {
        public String content;
        public String answerContent;
        public String audio;
        public int emotion;
        public int reviseCount;
        public boolean showRightAnswer;
        public boolean isRight;
        public String firstJudge;
        public String reviseJudge;
        public String rightJudge;
        public List<OptionItem> choices;
        public List<OptionItem> firstAnswers;
        public List<OptionItem> reviseAnswers;
        public List<OptionItem> rightAnswers;

        public QuestionData() {
        }

        public QuestionData(JSONObject json) {
            content = json.optString("content");
            answerContent = json.optString("answerContent");
            audio = json.optString("audio");
            emotion = json.optInt("emotion");
            reviseCount = json.optInt("reviseCount");
            showRightAnswer = json.optBoolean("showRightAnswer");
            isRight = json.optBoolean("isRight");
            firstJudge = json.optString("firstJudge");
            reviseJudge = json.optString("reviseJudge");
            rightJudge = json.optString("rightJudge");
            JSONArray choicesArray = json.optJSONArray("choices");
            choices = new ArrayList<OptionItem>();
            if (choicesArray != null) {
                for (int i = 0; i < choicesArray.length(); i++) {
                    JSONObject item = choicesArray.optJSONObject(i);
                    if (item != null) {
                        choices.add(new OptionItem(item));
                    }
                }
            }
            JSONArray firstAnswersArray = json.optJSONArray("firstAnswers");
            firstAnswers = new ArrayList<OptionItem>();
            if (firstAnswersArray != null) {
                for (int i = 0; i < firstAnswersArray.length(); i++) {
                    JSONObject item = firstAnswersArray.optJSONObject(i);
                    if (item != null) {
                        firstAnswers.add(new OptionItem(item));
                    }
                }
            }
            JSONArray reviseAnswersArray = json.optJSONArray("reviseAnswers");
            reviseAnswers = new ArrayList<OptionItem>();
            if (reviseAnswersArray != null) {
                for (int i = 0; i < reviseAnswersArray.length(); i++) {
                    JSONObject item = reviseAnswersArray.optJSONObject(i);
                    if (item != null) {
                        reviseAnswers.add(new OptionItem(item));
                    }
                }
            }
            JSONArray rightAnswersArray = json.optJSONArray("rightAnswers");
            rightAnswers = new ArrayList<OptionItem>();
            if (rightAnswersArray != null) {
                for (int i = 0; i < rightAnswersArray.length(); i++) {
                    JSONObject item = rightAnswersArray.optJSONObject(i);
                    if (item != null) {
                        rightAnswers.add(new OptionItem(item));
                    }
                }
            }
        }
    }

    public static class OptionItem implements Serializable {
        public int id;
        public String option;
        public String content;
        public String answer;
        public String text;
        public String words;

        public OptionItem() {
        }

        public OptionItem(JSONObject json) {
            id = json.optInt("id");
            option = json.optString("option");
            content = json.optString("content");
            answer = json.optString("answer");
            text = json.optString("text");
            words = json.optString("words");
        }
    }

}
