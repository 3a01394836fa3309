/*
 * Holds the staged route of a multi-step problem: the stage names in order, the step questions
 * keyed by their number, and counters such as the route count and the highest correct stage. The
 * constructor reads these from a JSON object and toJson writes the same keys back, so its output
 * can be passed to the constructor again.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemSolvingInfo implements Serializable {

    public List<String> stages;

    public HashMap<Integer, Question2> stepQuestions;

    public int headQuestionNo;

    public int routeCount;

    public String redoAnswerId;

    public int maxRightStage;

    public ProblemSolvingInfo(JSONObject jsonObject) {
        // Both collections are created before any parsing, so they are never null, even for a null
        // or broken input.
        stages = new ArrayList<String>();
        stepQuestions = new HashMap<Integer, Question2>();
        try {
            if (jsonObject != null) {
                routeCount = jsonObject.optInt("routeCnt");
                headQuestionNo = jsonObject.optInt("headQuestionNo");
                maxRightStage = jsonObject.optInt("maxRightStage");
                redoAnswerId = jsonObject.optString("redoAnswerID");
                // A missing stageInfo array makes length() throw. The catch below then ends
                // parsing, so stepQuestionList is not read either and both collections stay empty.
                JSONArray jsonArray = jsonObject.optJSONArray("stageInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    stages.add(jsonArray.getString(i));
                }
                JSONArray optJSONArray1 = jsonObject.optJSONArray("stepQuestionList");
                for (int i = 0; i < optJSONArray1.length(); i++) {
                    Question2 q = new Question2(optJSONArray1.getJSONObject(i));
                    // Steps are keyed by questionNo, so a repeated number keeps only the last step
                    // question in the list.
                    stepQuestions.put(q.questionNo, q);
                }
            }
        } catch (Throwable e) {
        }
    }

    public JSONObject toJson() {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("routeCnt", routeCount);
            jsonObject.put("redoAnswerID", redoAnswerId);

            JSONArray jsonArray = new JSONArray();
            if (stages != null && stages.size() > 0) {
                for (int i = 0; i < stages.size(); i++) {
                    jsonArray.put(stages.get(i));
                }
            }
            jsonObject.put("stageInfo", jsonArray);

            jsonObject.put("headQuestionNo", headQuestionNo);
            jsonObject.put("maxRightStage", maxRightStage);
            JSONArray jsonArray2 = new JSONArray();
            if (stepQuestions != null && stepQuestions.size() > 0) {
                // HashMap iteration does not follow key order, so the written stepQuestionList may
                // list steps in a different order from the input.
                for (Iterator iterator = stepQuestions.keySet().iterator(); iterator.hasNext();) {
                    Integer integer = (Integer) iterator.next();
                    jsonArray2.put(stepQuestions.get(integer).toJson());
                }
            }
            jsonObject.put("stepQuestionList", jsonArray2);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building discards the partial object and returns null.
            jsonObject = null;
        }
        return jsonObject;
    }

}
