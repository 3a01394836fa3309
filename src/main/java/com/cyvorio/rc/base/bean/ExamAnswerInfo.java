/*
 * Parses an exam answer report in three parts: score and timing fields from "data"."answer", a
 * filtered list of questions from "examAnswerList", and a stem table from "stemInfoList". Once the
 * questions are collected, each run of adjacent questions sharing a stemInfoId is numbered through
 * listIndex. The public getters look up the stored stem table by stemInfoId, so they return data
 * only after parse has found a "stemInfoList" object; otherwise they give empty strings or -1.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerInfo extends WipedWrongResult implements Serializable {
    public String title;
    public String startTime;
    public String finishTime;
    public int duration;
    public int questionNum;
    public int submitStudentNum;
    public String rate;
    public int rightQuestionNum;
    public boolean isResit;
    public int totalScore;

    public boolean hasAnswer;
    public String text;
    public List<Question> answerList;

    /**
     * Copied from the answer object and pushed onto every kept Question as its hasAnswer.
     */
    private boolean showRightAnswer;
    /**
     * Stem table keyed by stemInfoId. It stays null until parse finds "stemInfoList", and every
     * getter checks for that.
     */
    private JSONObject stemInfoJson;

    @Override
    public void parse(JSONObject jsonObject) {
        // After the base parse, the inherited fields rightRate, spendTime, userIntegral, box and
        // integralLevel are filled from the answer object along with this class's own fields.
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONObject answerObj = dataObject.optJSONObject("answer");
                if (answerObj != null) {
                    // hasAnswer is only ever set to true here. Without an "answer" object, it and
                    // all scoring fields keep their earlier values.
                    hasAnswer = true;
                    title = answerObj.optString("title");
                    startTime = answerObj.optString("startTime");
                    finishTime = answerObj.optString("finishTime");
                    duration = answerObj.optInt("duration");
                    questionNum = answerObj.optInt("questionNum");
                    submitStudentNum = answerObj.optInt("submitStudentNum");
                    rate = answerObj.optString("rate");
                    rightRate = answerObj.optInt("rightRate");
                    spendTime = answerObj.optInt("spendTime");
                    // Integral is read from the key "integral". isResit and showRightAnswer are
                    // true only for the integer 1.
                    userIntegral = answerObj.optInt("integral");
                    rightQuestionNum = answerObj.optInt("rightQuestionNum");
                    totalScore = answerObj.optInt("totalScore");
                    isResit = answerObj.optInt("isResit") == 1;
                    showRightAnswer = answerObj.optInt("showRightAnswer") == 1;

                    // box and integralLevel are replaced only when their keys exist, so a previous
                    // value survives a response that omits them.
                    if (answerObj.has("box")) {
                        box = new BoxInfo2(answerObj.optJSONObject("box"));
                    }

                    if (answerObj.has("integralLevel")) {
                        integralLevel = new IntegralLevel(answerObj.optJSONObject("integralLevel"));
                    }
                }

                text = dataObject.optString("text");

                //---试题详情---
                JSONArray jsonArray = dataObject.optJSONArray("examAnswerList");
                // answerList is replaced with a fresh list whenever "data" is present, even if
                // "examAnswerList" is missing. After such a parse it is empty rather than null.
                answerList = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Question question = new Question(jsonArray.optJSONObject(i));
                        // Skips a question whose id is empty or the literal text "null", or whose
                        // question text is empty. For example, five entries with one blank id
                        // leave four kept questions.
                        if (TextUtils.isEmpty(question.questionId)
                                || TextUtils.equals("null", question.questionId)
                                || TextUtils.isEmpty(question.question)) {
                            continue;
                        }
                        question.hasAnswer = showRightAnswer;
                        answerList.add(question);
                    }
                }

                //---试题题型及相关信息---
                if (dataObject.has("stemInfoList")) {
                    // Renumbering happens only here, after answerList is complete, because each
                    // listIndex depends on the previous kept question.
                    stemInfoJson = dataObject.optJSONObject("stemInfoList");
                    updateSerialNumbers();
                }
            }
        }
    }

    /**
     * 相邻且stemInfoId相同的题目依次编号，从0开始
     */
    private void updateSerialNumbers() {
        // Every question compared must have a non-null stemInfoId, because equals is called on it.
        if (answerList == null || answerList.size() == 0) {
            return;
        }
        for (int i = 0; i < answerList.size(); i++) {
            // Example: stemInfoIds a, a, b, a give listIndex 0, 1, 0, 0. A stem that reappears
            // later starts again at 0 because only the neighbouring question is compared.
            if (i == 0 || !answerList.get(i).stemInfoId.equals(answerList.get(i - 1).stemInfoId)) {
                answerList.get(i).listIndex = 0;
            } else {
                answerList.get(i).listIndex = answerList.get(i - 1).listIndex + 1;
            }
        }
    }


    /**
     * 获得题型id
     */
    public String getQuestionTypes(String stemInfoId) {
        // Returns "" when no stem table was parsed or stemInfoId is not a key in it.
        // getReadingTag, getTypeTitle and getQuestion use the same lookup for their own keys.
        String qtype = "";
        if (stemInfoJson != null) {
            JSONObject stemInfoItem = stemInfoJson.optJSONObject(stemInfoId);
            if (stemInfoItem != null) {
                qtype = stemInfoItem.optString("questionTypes");
            }
        }
        return qtype;
    }

    /**
     * 获得阅读理解题型id
     */
    public String getReadingTag(String stemInfoId) {
        String qtype = "";
        if (stemInfoJson != null) {
            JSONObject stemInfoItem = stemInfoJson.optJSONObject(stemInfoId);
            if (stemInfoItem != null) {
                qtype = stemInfoItem.optString("readingTag");
            }
        }
        return qtype;
    }

    /**
     * 获得类型标题
     */
    public String getTypeTitle(String stemInfoId) {
        String typeTitle = "";
        if (stemInfoJson != null) {
            JSONObject stemInfoItem = stemInfoJson.optJSONObject(stemInfoId);
            if (stemInfoItem != null) {
                typeTitle = stemInfoItem.optString("typeTitle");
            }
        }
        return typeTitle;
    }

    /**
     * 获得问题介绍
     */
    public String getQuestion(String stemInfoId) {
        String question = "";
        if (stemInfoJson != null) {
            JSONObject stemInfoItem = stemInfoJson.optJSONObject(stemInfoId);
            if (stemInfoItem != null) {
                question = stemInfoItem.optString("question");
            }
        }
        return question;
    }

    /**
     * 获得教材或词书的大小
     */
    public int getBookSize(String stemInfoId) {
        int bookSize = -1;
        if (stemInfoJson != null) {
            JSONObject stemInfoItem = stemInfoJson.optJSONObject(stemInfoId);
            // The stem's "question" value is a JSON object stored as text, so it is re-parsed on
            // every call. A parse failure is printed and the default -1 is returned, as it is for
            // a missing "bookSize".
            if (stemInfoItem != null && stemInfoItem.has("question")) {
                JSONObject questionItem = null;
                try {
                    questionItem = new JSONObject(stemInfoItem.optString("question"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (questionItem != null && questionItem.has("bookSize")) {
                    bookSize = questionItem.optInt("bookSize");
                }
            }
        }
        return bookSize;
    }

    /**
     * 获得教材或词书的Url
     */
    public String getDownloadUrl(String stemInfoId) {
        String downloadUrl = "";
        if (stemInfoJson != null) {
            JSONObject stemInfoItem = stemInfoJson.optJSONObject(stemInfoId);
            // Same re-parse as getBookSize; any failure or a missing "downloadUrl" gives "".
            if (stemInfoItem != null && stemInfoItem.has("question")) {
                JSONObject questionItem = null;
                try {
                    questionItem = new JSONObject(stemInfoItem.optString("question"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (questionItem != null && questionItem.has("downloadUrl")) {
                    downloadUrl = questionItem.optString("downloadUrl");
                }
            }
        }
        return downloadUrl;
    }

}
