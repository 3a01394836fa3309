/*
 * Holds one answer to a question and converts it to and from JSON. Booleans are stored as 1 or 0,
 * and an optional list of sub-answers sits under subAnswerInfoList. The JSON constructor reads
 * sub-answers recursively, while toJson writes each sub-answer without its own nested list.
 * mergeSubAnswer updates or appends a sub-answer matched by questionId.
 */
package com.cyvorio.rc.base.restore;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerInfo {
    public String questionId;
    public String answer;
    public String redoAnswerId;
    public long cost;
    public boolean isRight = false;
    public List<AnswerInfo> subAnswers;
    public int correctScore;

    public AnswerInfo() {
    }

    /**
     * Missing keys fall back to defaults: optString gives an empty string and cost stays 0.
     * isRight is true only for the value 1, so 2 or a missing key both yield false.
     */
    public AnswerInfo(JSONObject object) {
        questionId = object.optString("questionId");
        answer = object.optString("answer");
        redoAnswerId = object.optString("redoAnswerId");
        cost = object.optLong("cost", cost);
        isRight = object.optInt("isRight") == 1;
        correctScore = object.optInt("correctScore", 0);
        if (object.has("subAnswerInfoList")) {
            parseSubAnswers(object);
        }
    }

    /**
     * subAnswers is assigned by reference, so after the copy both objects share one list, and a
     * merge into either shows in both.
     */
    public void copyFrom(AnswerInfo info) {
        questionId = info.questionId;
        answer = info.answer;
        redoAnswerId = info.redoAnswerId;
        cost = info.cost;
        isRight = info.isRight;
        subAnswers = info.subAnswers;
        correctScore = info.correctScore;
    }

    /**
     * Returns null instead of a partial object if any put throws. Callers such as
     * HomeworkRecord.save skip a null result.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("questionId", questionId);
            object.put("answer", answer);
            object.put("redoAnswerId", redoAnswerId);
            object.put("cost", cost);
            object.put("isRight", isRight ? 1 : 0);
            object.put("correctScore", correctScore);
            if (null != subAnswers) {
                putSubAnswers(object, subAnswers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Serialises only one sub-answer's flat fields. Any subAnswers it holds are dropped, so
     * nesting beyond one level is lost on save.
     */
    private JSONObject answerToJson(AnswerInfo answerInfo) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("questionId", answerInfo.questionId);
            object.put("answer", answerInfo.answer);
            object.put("redoAnswerId", answerInfo.redoAnswerId);
            object.put("cost", answerInfo.cost);
            object.put("isRight", answerInfo.isRight ? 1 : 0);
            object.put("correctScore", answerInfo.correctScore);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    private void putSubAnswers(JSONObject object, List<AnswerInfo> list) {
        JSONArray array;
        try {
            array = new JSONArray();
            for (AnswerInfo answerInfo : list) {
                JSONObject jsonObject = answerToJson(answerInfo);
                array.put(jsonObject);
            }
            object.put("subAnswerInfoList", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getJSONArray throws when the value is not an array. The catch then leaves subAnswers null,
     * or holding only the items parsed before the failure.
     */
    private void parseSubAnswers(JSONObject object) {
        try {
            JSONArray jsonArray = object.getJSONArray("subAnswerInfoList");
            if (null != jsonArray) {
                subAnswers = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    AnswerInfo answerInfo = new AnswerInfo(jsonObject);
                    subAnswers.add(answerInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while subAnswers is null. A sub-answer with the same questionId has its fields
     * overwritten in place and keeps its object identity; otherwise the given object itself is
     * appended.
     */
    public void mergeSubAnswer(AnswerInfo answerInfo) {
        if (subAnswers != null) {
            for (AnswerInfo ai : subAnswers) {
                if (TextUtils.equals(ai.questionId, answerInfo.questionId)) {
                    ai.redoAnswerId = answerInfo.redoAnswerId;
                    ai.answer = answerInfo.answer;
                    ai.cost = answerInfo.cost;
                    ai.isRight = answerInfo.isRight;
                    ai.correctScore = answerInfo.correctScore;
                    return;
                }
            }
            subAnswers.add(answerInfo);
        }
    }
}
