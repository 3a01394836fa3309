/*
 * Parses a response whose "data" object holds per-subject counts under "math", "chinese" and
 * "english", keeping one SubjectStats for each. The base parse runs first, then each subject
 * object is read. A missing subject still gets a SubjectStats with every count at zero. A missing
 * "data" leaves all three fields null.
 */
package com.cyvorio.rc.modules.correctnotebook.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 错题本统计
 *
 */

public class CorrectNotebookStats extends DataResponse implements Serializable {

    public SubjectStats mathStats;// 数学
    public SubjectStats chineseStats;// 语文
    public SubjectStats englishStats;// 英语

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONObject math = data.optJSONObject("math");
            mathStats = new SubjectStats(math);

            JSONObject chinese = data.optJSONObject("chinese");
            chineseStats = new SubjectStats(chinese);

            JSONObject english = data.optJSONObject("english");
            englishStats = new SubjectStats(english);
        }
    }

    /**
     * Being a non-static inner class, each SubjectStats holds a reference to its enclosing
     * CorrectNotebookStats, so it can only be built with an outer instance.
     */
    public class SubjectStats implements Serializable {
        public int correctCount;// 该科订正题总数
        public int wrongCount;// 该科待订正题总数
        public int exerciseCorrectCount;// 该科作业来源订正题数量
        public int notebookCorrectCount;// 该科错题本来源订正题数量
        public int exerciseWrongCount;// 该科作业来源待订正题数量
        public int notebookWrongCount;// 该科错题本来源待订正题数量

        public SubjectStats(JSONObject json) {
            if (json != null) {
                // optInt yields 0 for a missing or non-numeric key, so absent counts read as zero
                // instead of throwing.
                correctCount = json.optInt("correctCnt");
                wrongCount = json.optInt("wrongCnt");
                exerciseCorrectCount = json.optInt("exerciseCorrectCnt");
                notebookCorrectCount = json.optInt("notebookCorrectCnt");
                exerciseWrongCount = json.optInt("exerciseWrongCnt");
                notebookWrongCount = json.optInt("notebookWrongCnt");
            }
        }
    }
}
