/*
 * Parses a paper list response into a table of papers keyed by exam id, together with an expiry
 * time from the same "data" object. Each Paper reads its exam id and builds its questions,
 * numbering them by array position. The table is emptied at the start of every parse.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperListInfo extends DataResponse {

    public Hashtable<String, Paper> papers = new Hashtable<>();

    public long expireTime = 0;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // Clearing first means papers is empty after a response without "data", while expireTime
        // keeps its previous value in that case.
        papers.clear();

        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            expireTime = dataObj.optLong("expireTime");
            JSONArray paperList = dataObj.optJSONArray("paperList");
            if (paperList != null) {
                for (int i = 0; i < paperList.length(); i++) {
                    JSONObject paperObj = paperList.optJSONObject(i);
                    if (paperObj != null) {
                        Paper paper = new Paper(paperObj);
                        // Papers sharing an examId overwrite each other, so the last one in the
                        // array wins; a missing examId gives the optString default as the key.
                        papers.put(paper.examId, paper);
                    }
                }
            }
        }
    }

    /**
     * A non-static inner class, so every Paper holds a reference to its PaperListInfo and can only
     * be created through an instance of it.
     */
    public class Paper {

        public String examId;// 试卷id
        public List<Question> questions;

        public Paper(JSONObject jsonObject) {
            examId = jsonObject.optString("examId");
            questions = new ArrayList<>();

            JSONArray questionList = jsonObject.optJSONArray("questionList");
            if (questionList != null) {
                for (int i = 0; i < questionList.length(); i++) {
                    JSONObject questionObj = questionList.optJSONObject(i);
                    if (questionObj != null) {
                        // 题号取数组中的位置（从1开始）
                        questions.add(new Question(questionObj, i + 1));
                    }
                }
            }
        }
    }
}
