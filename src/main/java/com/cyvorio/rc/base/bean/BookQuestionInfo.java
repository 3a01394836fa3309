/*
 * Parses a book quiz from a server reply: the book name, two ids, a time limit and a list of
 * questions, each with its options. parse builds each QuestionItem from a JSON object, and
 * QuestionItem in turn builds its QuestionOption entries, so the whole tree is filled in one pass.
 * Questions from the "questList" and "questionList" arrays are merged into one list, in that
 * order.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class BookQuestionInfo extends DataResponse implements Serializable {

    /**
     * One answer choice; its id is read from the "id" key.
     */
    public static class QuestionOption implements Serializable {

        public int type;

        public String content;

        public String optionId;

        public QuestionOption(JSONObject jsonObject) {
            type = jsonObject.optInt("type");
            content = jsonObject.optString("content");
            optionId = jsonObject.optString("id");
        }
    }

    public static class QuestionItem implements Serializable {

        public String questionId;

        public String questionTitle;

        public String questionText;

        public String rightAnswer;

        public ArrayList<QuestionOption> options;

        public String audioUrl;

        public String questionRemark;

        /**
         * options stays null when "options" is missing or empty, so callers must check for null as
         * well as for size.
         */
        public QuestionItem(JSONObject jsonObject) {
            questionId = jsonObject.optString("questionId");
            questionTitle = jsonObject.optString("questionTitle");
            questionText = jsonObject.optString("questionText");
            rightAnswer = jsonObject.optString("rightAnswer");
            audioUrl = jsonObject.optString("audioUrl");
            JSONArray optionsArray = jsonObject.optJSONArray("options");
            if (optionsArray != null && optionsArray.length() > 0) {
                options = new ArrayList<>();
                for (int i = 0; i < optionsArray.length(); i++) {
                    // An element that is not a JSON object throws here; it is skipped after the
                    // trace is printed, and the remaining options are still read.
                    try {
                        QuestionOption option = new QuestionOption(optionsArray.getJSONObject(i));
                        options.add(option);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String bookName;

    public String upgradeId;

    public String evaluateId;

    public int limitTime;

    public List<QuestionItem> questionList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            bookName = dataObj.optString("bookName");
            upgradeId = dataObj.optString("upgradeId");
            evaluateId = dataObj.optString("evaluateId");
            limitTime = dataObj.optInt("limitTime");

            // The list is created fresh on each parse, even when neither array is present, so a
            // reply with "data" always leaves a non-null, possibly empty list.
            questionList = new ArrayList<>();
            JSONArray questListObj = dataObj.optJSONArray("questList");
            if (questListObj != null && questListObj.length() > 0) {
                for (int i = 0; i < questListObj.length(); i++) {
                    JSONObject questItemJson = questListObj.optJSONObject(i);
                    if (questItemJson != null) {
                        questionList.add(new QuestionItem(questItemJson));
                    }
                }
            }
            // Items from this second key are appended after those of "questList"; for example two
            // questList entries and three questionList entries yield five questions, the last
            // three from questionList.
            JSONArray questionListObj = dataObj.optJSONArray("questionList");
            if (questionListObj != null && questionListObj.length() > 0) {
                for (int i = 0; i < questionListObj.length(); i++) {
                    JSONObject questionItemJson = questionListObj.optJSONObject(i);
                    if (questionItemJson != null) {
                        questionList.add(new QuestionItem(questionItemJson));
                    }
                }
            }
        }
    }

}
