/*
 * Parses the outcome of one knowledge point: stars, rewards, teacher text, the next point's id and
 * name, the answered questions, and per-question answer results. Questions are built through the
 * Question(JSONObject) constructor and flagged as answered. Answers become AnswerResult entries,
 * and isLastKnow is derived from an empty next id.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

public class KnowledgeResult extends DataResponse implements Serializable {

    //有几颗星
    public int star;
    public String nextKnowId;
    public String knowName;
    public String nextKnowName;
    //老师的文本
    public String teacherTxt;
    public String teacherAvatar;
    public List<Question> questions;
    public boolean knowFullStar;
    public List<AnswerResult> answers;

    public int integral;
    public int coin;

    public boolean isLastKnow;

    public String courseId;
    public String teacherId;
    /**
     * Defaults to true, but a present "data" without "isRenew" turns it false, since optInt
     * returns 0.
     */
    public boolean isRenew = true;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            star = data.optInt("star");
            nextKnowId = data.optString("nextKnowId");
            knowName = data.optString("knowName");
            nextKnowName = data.optString("nextKnowName");
            teacherTxt = data.optString("teacherTxt");
            teacherAvatar = data.optString("teacherAvatar");
            integral = data.optInt("integral");
            coin = data.optInt("coin");
            knowFullStar = data.optInt("knowFullStar") == 1;

            courseId = data.optString("courseId");
            teacherId = data.optString("teacherId");
            isRenew = data.optInt("isRenew") == 1;

            // Both "questions" and "answerResult" are read without a null check, so a response
            // that has "data" is expected to carry both arrays.
            JSONArray queArray = data.optJSONArray("questions");
            questions = new ArrayList<>();
            for (int i = 0; i < queArray.length(); i++) {
                Question question = new Question(queArray.optJSONObject(i));
                // Every parsed question is flagged hasAnswer = true regardless of its JSON
                // content.
                question.hasAnswer = true;
                questions.add(question);
            }

            // TextUtils.isEmpty treats null and "" alike, and optString returns "" for a missing
            // key, so a response without nextKnowId marks this as the last point. isLastKnow is
            // only ever set to true here.
            if (TextUtils.isEmpty(nextKnowId)) {
                isLastKnow = true;
            }

            JSONArray answersArray = data.optJSONArray("answerResult");
            answers = new ArrayList<>();
            for (int i = 0; i < answersArray.length(); i++) {
                AnswerResult answer = new AnswerResult();
                // isRight is true only for 1, and spendTime defaults to 0 when absent.
                answer.isRight = answersArray.optJSONObject(i).optInt("isRight") == 1;
                answer.questionId = answersArray.optJSONObject(i).optString("questionId");
                answer.spendTime = answersArray.optJSONObject(i).optInt("spendTime");
                answers.add(answer);
            }

        }
    }

    /**
     * Outcome of one answer, identified by the questionId sent in "answerResult".
     */
    public static class AnswerResult implements Serializable {
        public String questionId;
        public int spendTime;
        public boolean isRight;
    }
}
