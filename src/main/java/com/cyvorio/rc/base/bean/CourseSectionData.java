/*
 * Parses one course-section session from the nested "data" object into three parts: the player's
 * profile, the player's recorded answers, and the question list with its time allowance.
 * PlayerAnswer can turn the answers back into JSON through toJsonArray, writing each answer's
 * question id, a 1/0 right flag and the time spent. Nested objects and arrays are read without
 * null checks, so "data", "playerInfo", "playerAnswer", "questionList" and both inner arrays must
 * be present or a NullPointerException results.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSectionData extends DataResponse implements Serializable {

    public String courseSectionId;
    public PlayerInfo playerInfo;
    public QuestionListInfo questionList;
    public PlayerAnswer playerAnswer;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        playerInfo = new PlayerInfo(data.optJSONObject("playerInfo"));
        playerAnswer = new PlayerAnswer(data.optJSONObject("playerAnswer"));
        questionList = new QuestionListInfo(data.optJSONObject("questionList"));
        courseSectionId = data.optString("courseSectionId");
    }

    public static class PlayerInfo implements Serializable {

        public String headPhoto;
        public String headFrameUrl;
        public String nickName;
        public String school;
        public String rank;
        public int score;
        public String studentId;

        public PlayerInfo(JSONObject jo) {
            headPhoto = jo.optString("headPhoto");
            headFrameUrl = jo.optString("headFrameUrl");
            nickName = jo.optString("nickName");
            school = jo.optString("school");
            rank = jo.optString("rank");
            score = jo.optInt("score");
            studentId = jo.optString("studentId");
        }

    }

    public static class PlayerAnswer implements Serializable {

        public String answerRecordId;
        public List<AnswerItem> answerList;

        public PlayerAnswer(JSONObject json) {
            answerRecordId = json.optString("answerRecordId");
            JSONArray jsonArray = json.optJSONArray("answerList");
            // One AnswerItem is added per array slot in order. Every slot must be an object,
            // because a non-object makes optJSONObject return null and the AnswerItem constructor
            // then fails.
            answerList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                AnswerItem answerItem = new AnswerItem(jsonArray.optJSONObject(i));
                answerList.add(answerItem);
            }
        }

        /**
         * Writes the answers back in their list order as objects with questionId, isRight as 1 or
         * 0, and spendTime. On a JSONException the whole result becomes null rather than a partial
         * array.
         */
        public JSONArray toJsonArray() {
            // This local answerList shadows the field of the same name, which is why the loop
            // reads this.answerList.
            JSONArray answerList = null;
            try {
                answerList = new JSONArray();
                for (int i = 0; i < this.answerList.size(); i++) {
                    JSONObject jo = new JSONObject();
                    jo.put("questionId", this.answerList.get(i).questionId);
                    jo.put("isRight", this.answerList.get(i).isRight ? 1 : 0);
                    jo.put("spendTime", this.answerList.get(i).spendTime);
                    answerList.put(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                answerList = null;
            }
            return answerList;
        }

        public static class AnswerItem implements Serializable {

            public String questionId;
            public boolean isRight;
            public long spendTime;

            public AnswerItem(JSONObject json) {
                questionId = json.optString("questionId");
                int rightInt = json.optInt("isRight");
                // isRight is true only for 1; 0, any other number or a missing key give false.
                isRight = rightInt == 1;
                spendTime = json.optLong("spendTime");
            }

        }

    }

    public static class QuestionListInfo implements Serializable {

        public String subjectType;
        public long allowTime;
        public List<Question> questions = new ArrayList<>();

        public QuestionListInfo(JSONObject json) {
            subjectType = json.optString("subjectType");
            allowTime = json.optLong("allowTime");
            // A missing, zero or negative allowTime falls back to 1000 * 90 = 90000.
            if (allowTime <= 0) {
                allowTime = 1000 * 90;
            }
            JSONArray jsonArray = json.optJSONArray("questionList");
            questions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                questions.add(new Question(jsonArray.optJSONObject(i)));
            }
        }

    }

}
