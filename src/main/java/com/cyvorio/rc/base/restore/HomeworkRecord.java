/*
 * Keeps the state of one homework or exam attempt (its questions, per-type counts and the answers
 * given so far) and persists it as a JSON file in the restore directory so it can be read back
 * later. A record is built either from a HomeworkDetail2 when the attempt starts or from a saved
 * file. addAnswer records or replaces answers by questionId, and save rewrites the whole file. The
 * file name comes from transaction plus homeworkIdWithToken, so both must be set before save and
 * must match the key RestoreServiceImpl uses to delete the file.
 */
package com.cyvorio.rc.base.restore;

import android.text.TextUtils;

import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.QuestionTypeCount;
import com.cyvorio.rc.base.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkRecord {
    public String transaction;
    public String homeworkId;
    public String homeworkIdWithToken;
    public boolean isMatch;
    public boolean isExam;
    public int totalTime;
    public int costTime;
    public int score;
    public int questionNum;
    public List<Question> questionList;
    public List<QuestionTypeCount> questionTypeList;
    public List<AnswerInfo> answerList;

    /**
     * homeworkIdWithToken and answerList are left null here, and costTime starts at 0. The
     * question lists are the detail's own list objects, assigned by reference.
     */
    public HomeworkRecord(String transaction, HomeworkDetail2 homeworkDetail) {
        this.transaction = transaction;
        this.homeworkId = homeworkDetail.homeworkId;
        this.isMatch = homeworkDetail.isMatch;
        this.isExam = homeworkDetail.isExamMode;
        this.totalTime = homeworkDetail.matchTime;
        this.score = homeworkDetail.integral;
        this.costTime = 0;
        this.questionList = homeworkDetail.questions;
        this.questionNum = homeworkDetail.questionNum;
        this.questionTypeList = homeworkDetail.questionTypes;
    }

    /**
     * Any failure, from reading the file to parsing a list, is caught and printed. Fields not yet
     * reached keep their Java defaults, so a corrupt file still yields a record rather than an
     * exception.
     */
    public HomeworkRecord(File file) {
        try {
            String str = FileUtils.readFile(file, "utf-8");
            JSONObject jo = new JSONObject(str);
            transaction = jo.optString("transaction");
            homeworkId = jo.optString("homeworkId");
            questionNum = jo.optInt("questionNum");

            homeworkIdWithToken = jo.optString("homeworkIdWithToken");
            isMatch = jo.optInt("isMatch") == 1;
            isExam = jo.optInt("isExam") == 1;
            totalTime = jo.optInt("totalTime");
            costTime = jo.optInt("costTime");
            score = jo.optInt("score");

            // Once parsing gets this far, questionList and answerList are non-null, and they are
            // empty when their key is absent. questionTypeList stays null unless its key exists.
            JSONArray jsonArray = jo.optJSONArray("questionList");
            questionList = new ArrayList<Question>();
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (null != json) {
                        Question question = new Question(json);
                        questionList.add(question);
                    }
                }
            }

            if (jo.has("questionTypeList")) {
                questionTypeList = new ArrayList<QuestionTypeCount>();
                JSONArray jsonTypeArr = jo.optJSONArray("questionTypeList");
                for (int i = 0; i < jsonTypeArr.length(); i++) {
                    JSONObject json = jsonTypeArr.optJSONObject(i);
                    if (null != json) {
                        QuestionTypeCount typeCount = new QuestionTypeCount(json);
                        questionTypeList.add(typeCount);
                    }
                }
            }

            JSONArray ansArray = jo.optJSONArray("answerList");
            answerList = new ArrayList<AnswerInfo>();
            if (null != ansArray) {
                for (int i = 0; i < ansArray.length(); i++) {
                    JSONObject json = ansArray.optJSONObject(i);
                    if (null != json) {
                        AnswerInfo answerInfo = new AnswerInfo(json);
                        answerList.add(answerInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null lists are written as empty arrays, and entries whose toJson returns null are skipped,
     * so reloading gives empty lists rather than null.
     */
    public void save() {
        try {
            JSONObject object = new JSONObject();
            object.put("transaction", transaction);
            object.put("homeworkId", homeworkId);
            object.put("homeworkIdWithToken", homeworkIdWithToken);
            object.put("isMatch", isMatch ? 1 : 0);
            object.put("isExam", isExam ? 1 : 0);
            object.put("totalTime", totalTime);
            object.put("costTime", costTime);
            object.put("score", score);
            object.put("questionNum", questionNum);

            JSONArray questionArray = new JSONArray();
            if (null != questionList) {
                for (int i = 0; i < questionList.size(); i++) {
                    Question question = questionList.get(i);
                    JSONObject json = question.toJson();
                    if (null != json) {
                        questionArray.put(json);
                    }
                }
            }
            object.put("questionList", questionArray);

            JSONArray jsonTypeArr = new JSONArray();
            if (null != questionTypeList) {
                for (int i = 0; i < questionTypeList.size(); i++) {
                    QuestionTypeCount typeCount = questionTypeList.get(i);
                    JSONObject json = typeCount.toJson();
                    if (null != json) {
                        jsonTypeArr.put(json);
                    }
                }
            }
            object.put("questionTypeList", jsonTypeArr);

            JSONArray ansArray = new JSONArray();
            if (null != answerList) {
                for (int i = 0; i < answerList.size(); i++) {
                    AnswerInfo answerInfo = answerList.get(i);
                    JSONObject json = answerInfo.toJson();
                    if (null != json) {
                        ansArray.put(json);
                    }
                }
            }
            object.put("answerList", ansArray);

            // Example: transaction submitExam with homeworkIdWithToken 12user1 gives the name
            // UrlUtils.encode("submitExam12user1") + ".restore". RestoreServiceImpl.removeEntry
            // rebuilds the same name to delete the file.
            File dir = StorageUtils.getRestoreDir();
            File file = new File(dir, UrlUtils.encode(transaction + homeworkIdWithToken) + ".restore");
            // The old file is deleted first and the new one is written with append false, so the
            // file holds only the latest snapshot.
            if (file.exists()) {
                file.delete();
            }
            FileUtils.writeFile(file, object.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null answer is ignored, though the list is still created. An existing answer with the same
     * questionId is updated through copyFrom, so references to it elsewhere see the new values.
     */
    public void addAnswer(AnswerInfo answerInfo) {
        if (answerList == null) {
            answerList = new ArrayList<AnswerInfo>();
        }

        if (answerInfo != null) {
            AnswerInfo ai = findAnswer(answerInfo.questionId);
            if (ai != null) {
                ai.copyFrom(answerInfo);
            } else {
                answerList.add(answerInfo);
            }
        }
    }

    /**
     * Scans the list in order and returns the first match. TextUtils.equals treats two nulls as
     * equal, so a null questionId matches an answer whose questionId is null.
     */
    public AnswerInfo findAnswer(String questionId) {
        if (answerList != null) {
            for (int i = 0; i < answerList.size(); i++) {
                if (TextUtils.equals(questionId, answerList.get(i).questionId)) {
                    return answerList.get(i);
                }
            }
        }

        return null;
    }
}
