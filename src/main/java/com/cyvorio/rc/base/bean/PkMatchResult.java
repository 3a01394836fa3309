/*
 * Reads a PK match reply: the match id, the opponent, and the questions. Because it extends
 * CourseSectionData, super.parse runs that class's parsing before the match fields are read. The
 * same object can then serve both the match screen and the PK player. The nested classes each copy
 * their fields from one JSON object.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.base.bean.question.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A matched PK: the opponent and the questions. It is the PK's section too (the opponent's answers, the
 * questions as the PK player reads them): the match screen hands it on to the PK player as its CourseSectionData.
 */
public class PkMatchResult extends CourseSectionData implements Serializable {
    public String matchId;
    public OpponentInfo opponentInfo;
    public MatchQuestions questionInfo;

    public static class OpponentInfo implements Serializable {
        public String userName;
        public String headPhoto;
        public String headFrame;
        public String school;
        public int rank;
        public int score;

        public OpponentInfo() {
        }

        /**
         * rank and score are read as ints and are 0 when absent.
         */
        public OpponentInfo(JSONObject json) {
            userName = json.optString("userName");
            headPhoto = json.optString("headPhoto");
            headFrame = json.optString("headFrame");
            school = json.optString("school");
            rank = json.optInt("rank");
            score = json.optInt("score");
        }
    }

    public static class MatchQuestions implements Serializable {
        public List<Question> questions;

        public MatchQuestions() {
        }

        /**
         * Without a "questions" array the list is empty rather than null.
         */
        public MatchQuestions(JSONObject json) {
            JSONArray questionsArray = json.optJSONArray("questions");
            questions = new ArrayList<Question>();
            if (questionsArray != null) {
                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject item = questionsArray.optJSONObject(i);
                    if (item != null) {
                        // Each question gets its 1-based position in the JSON array. A skipped
                        // non-object entry still uses up its position, so the first three
                        // positions could be 1, 3 and 4.
                        questions.add(new Question(item, i + 1));
                    }
                }
            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        matchId = data.optString("matchId");
        JSONObject opponentInfoObject = data.optJSONObject("opponentInfo");
        // Missing nested objects leave opponentInfo and questionInfo as they were, which is null
        // on a fresh result.
        if (opponentInfoObject != null) {
            opponentInfo = new OpponentInfo(opponentInfoObject);
        }
        JSONObject questionInfoObject = data.optJSONObject("questionInfo");
        if (questionInfoObject != null) {
            questionInfo = new MatchQuestions(questionInfoObject);
        }
    }
}
