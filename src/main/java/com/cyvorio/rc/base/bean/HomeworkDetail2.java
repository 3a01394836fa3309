/*
 * Parses a homework or exam response into a question list, question-type counts, timing values and
 * reward and PK fields. The mode must be fixed before parsing, because parse picks parseExam or
 * parseHomework from isExamMode, and does so only after base parsing and only when isAvailable()
 * is true. Homework parsing reads top-level fields first. If a "data" object exists, it overrides
 * several of them from it and collects questions from questionList and then from grouped
 * videoQuestionList entries. Every question path drops entries whose questionId is empty or the
 * text "null", or whose question text is empty.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.QuestionTypeCount;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业详情，支持普通作业与考试模式
 */
public class HomeworkDetail2 extends DataResponse implements Serializable {
    /*答题剩余时间*/
    public long mLeftTime;
    public String homeworkId;
    public String date;
    public String sectionId;
    public String sectionName;
    public String unitName;
    // 作业总时间（秒）
    public int allowTime;
    public long currentTime;
    public int correctNum;
    public int sumNum;
    public int questionNum;
    public int levelType;
    public int payStatus;
    public List<Question> questions;
    public List<QuestionTypeCount> questionTypes;
    public boolean hasDotRead = false;
    public boolean isMatch = false;

    public int matchTime;
    public boolean isExamMode;
    // 耐力值
    public int manualValue;
    // 最大耐力值
    public int maxManualValue;
    // 获得积分
    public int integral;
    // 获得金币
    public int coin;
    // 是否显示答案
    public boolean showResult = true;
    public boolean buyAnalysis;
    //视频讲解
    public String lastVideo;
    /**
     * 提示卡数量（answerCard：答案卡）
     */
    public int tipCardNum = 0;
    /**
     * 答案卡数量
     */
    public int answerCardNum = 0;
    // pk报名的年级ID
    public int pkGradeId = -1;
    // 该ID为用户所在年级的ID
    public int gradeId = -1;
    public int homeworkType = 0;
    public String pkHomeworkId;
    public String pkStudentId;
    public int addIntegral;
    public int pkRank;
    /*考试模式使用数据*/
    public long examStartTime;
    public long examEndTime;
    public int examRemainTime;

    public HomeworkDetail2() {}

    /**
     * Exam mode can only be chosen here, since parse reads nothing to decide it; the no-argument
     * constructor always leads to homework parsing.
     */
    public HomeworkDetail2(boolean isExamMode, String homeworkId) {
        this.isExamMode = isExamMode;
        this.homeworkId = homeworkId;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (isAvailable()) {
            //考试模式
            if (isExamMode) {
                parseExam(jsonObject);
            } else {
                parseHomework(jsonObject);
            }
        }
    }

    private void parseHomework(JSONObject jsonObject) {
        manualValue = jsonObject.optInt("manualValue");
        maxManualValue = jsonObject.optInt("maxManualValue");
        // The upper-case "homeworkID" key wins, and "homeworkId" is read only when the first
        // yields an empty string.
        homeworkId = jsonObject.optString("homeworkID");
        if (TextUtils.isEmpty(homeworkId)) {
            this.homeworkId = jsonObject.optString("homeworkId");
        }
        integral = jsonObject.optInt("integral");
        coin = jsonObject.optInt("coin");

        isMatch = jsonObject.optInt("isMatch") == 1;
        hasDotRead = jsonObject.optInt("hasDotReadQuestions") == 1;
        homeworkType = jsonObject.optInt("homeworkType");
        // Unlike the other flags, showResult defaults to true when the key is missing, because the
        // fallback passed is 1.
        showResult = jsonObject.optInt("showResult", 1) == 1;
        matchTime = jsonObject.optInt("matchTime");
        // Zero or negative values, including a missing key, become 180; for example, a missing
        // matchTime gives 0, which is replaced by 180.
        if (matchTime <= 0) {
            matchTime = 180;
        }
        tipCardNum = jsonObject.optInt("tipCardNum");
        answerCardNum = jsonObject.optInt("answerCardNum");
        // The -1 initializers do not survive this: a missing key gives 0, not -1.
        pkGradeId = jsonObject.optInt("pkGradeID");
        gradeId = jsonObject.optInt("gradeID");

        pkRank = jsonObject.optInt("pkRank");
        addIntegral = jsonObject.optInt("addIntegral");
        pkStudentId = jsonObject.optString("pkStudentID");
        pkHomeworkId = jsonObject.optString("pkHomeworkID");

        sectionId = jsonObject.optString("sectionID");
        buyAnalysis = jsonObject.optInt("buyAnalysis") == 1;
        // The list is recreated on each homework parse, and both branches below, as well as
        // parseQuestions, append to it.
        questions = new ArrayList<>();
        mLeftTime = jsonObject.optLong("leftTime");
        // When "data" is present, the values inside it replace the top-level homeworkId, isMatch,
        // hasDotRead and matchTime read above. homeworkId is replaced even if the inner value is
        // empty.
        if (jsonObject.has("data")) {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            homeworkId = dataObj.optString("homeworkId");
            isMatch = dataObj.optInt("isMatch") == 1;
            hasDotRead = dataObj.optInt("hasDotReadQuestions") == 1;
            matchTime = dataObj.optInt("matchTime");
            if (matchTime <= 0) {
                matchTime = 180;
            }
            questionNum = dataObj.optInt("questionNum");
            sectionName = dataObj.optString("sectionName");
            unitName = dataObj.optString("unitName");
            // allowTime is divided by 1000 to get seconds. For example, 90000 becomes 90, and any
            // value under 1000 becomes 0 and then falls back to 90.
            allowTime = dataObj.optInt("allowTime") / 1000;
            if (allowTime <= 0) {
                allowTime = 90;
            }
            levelType = dataObj.optInt("levelType");
            // Within this branch the left time is re-read from the top-level "mLeftTime" key,
            // replacing the "leftTime" value read earlier.
            mLeftTime = jsonObject.optLong("mLeftTime");
            date = dataObj.optString("date");
            correctNum = dataObj.optInt("correctNum");
            payStatus = dataObj.optInt("payStatus");
            sumNum = dataObj.optInt("sumNum");
            // Regular questions are added before video questions, so video-group questions always
            // follow them in the list.
            parseQuestions(dataObj);
            if (dataObj.has("videoQuestionList")) {
                JSONArray videoQuestionList = dataObj.optJSONArray("videoQuestionList");
                for (int i = 0; i < videoQuestionList.length(); i++) {
                    JSONObject videoQuestionObject = videoQuestionList.optJSONObject(i);
                    String video = videoQuestionObject.optString("video");
                    if (videoQuestionObject.has("questionList")) {
                        JSONArray questionArray = videoQuestionObject.optJSONArray("questionList");
                        for (int j = 0; j < questionArray.length(); j++) {
                            Question question = new Question(questionArray.optJSONObject(j));
                            if (j == 0) { // 只有每组视频题的第一题记录视频地址
                                question.videoUrl = video;
                            }
                            if (!TextUtils.isEmpty(question.questionId)
                                    && !TextUtils.equals("null", question.questionId)
                                    && !TextUtils.isEmpty(question.question)) {
                                questions.add(question);
                            }
                        }
                    }
                    // lastVideo takes the video of the final group even when that group
                    // contributes no questions.
                    if (i == videoQuestionList.length() - 1) {
                        lastVideo = video;
                    }
                }
            }

            // questionTypes stays null unless "data" includes questionTypeList.
            if (dataObj.has("questionTypeList")) {
                questionTypes = new ArrayList<>();
                JSONArray questionTypeJsonArray = dataObj.optJSONArray("questionTypeList");
                for (int i = 0; i < questionTypeJsonArray.length(); i++) {
                    JSONObject objTemp = questionTypeJsonArray.optJSONObject(i);
                    if (objTemp != null) {
                        QuestionTypeCount typeCount = new QuestionTypeCount(objTemp);
                        questionTypes.add(typeCount);
                    }
                }
            }
        } else {
            // Without "data", only the top-level questionList is read, and neither readingIndex
            // nor sub-question expansion is applied.
            JSONArray questionList = jsonObject.optJSONArray("questionList");
            if (questionList != null) {
                for (int i = 0; i < questionList.length(); i++) {
                    JSONObject obj = questionList.optJSONObject(i);
                    if (obj != null) {
                        Question question = new Question(obj);
                        if (!TextUtils.isEmpty(question.questionId)
                                && !TextUtils.equals("null", question.questionId)
                                && !TextUtils.isEmpty(question.question)) {
                            questions.add(question);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends to questions, which must already be non-null. Each accepted type-13 entry gets a
     * readingIndex counted among accepted type-13 entries only, and its subQuestions are inserted
     * right after it. For example, entries [type 1, type 13 with two subs, type 13] yield q1,
     * r(0), sub, sub, r(1).
     */
    protected void parseQuestions(JSONObject dataObj) {
        if (null != dataObj && dataObj.has("questionList")) {
            JSONArray questionLists = dataObj.optJSONArray("questionList");
            // index is separate from i, so skipped or non-type-13 entries do not use up reading
            // numbers.
            for (int i = 0, index = 0; i < questionLists.length(); i++) {
                JSONObject questionObj = questionLists.optJSONObject(i);
                if (questionObj != null) {
                    Question question = new Question(questionObj);
                    if (question.questionType == 13) {
                        if (!TextUtils.isEmpty(question.questionId)
                                && !TextUtils.equals("null", question.questionId)
                                && !TextUtils.isEmpty(question.question)) {
                            question.readingIndex = index++;
                            questions.add(question);
                            if (question.subQuestions != null)
                                questions.addAll(question.subQuestions);
                        }
                    } else {
                        if (!TextUtils.isEmpty(question.questionId)
                                && !TextUtils.equals("null", question.questionId)
                                && !TextUtils.isEmpty(question.question)) {
                            questions.add(question);
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析考试模式数据
     *
     * @param jsonObject
     */
    private void parseExam(JSONObject jsonObject) {

        // Unlike homework parsing, questions is created only when questionList exists, so it can
        // remain null after an exam parse.
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (null != dataObj) {
            JSONArray questionList = dataObj.optJSONArray("questionList");
            if (null != questionList) {
                questions = new ArrayList<>();
                for (int i = 0, index = 0; i < questionList.length(); i++) {
                    JSONObject questionObj = questionList.optJSONObject(i);
                    // The number passed is the 1-based position in the raw array, counting entries
                    // that are dropped later. If the second entry is rejected, the kept questions
                    // carry 1 and 3.
                    Question question = new Question(questionObj, i + 1);
                    if (question.questionType == 13) {
                        if (!TextUtils.isEmpty(question.questionId)
                                && !TextUtils.equals("null", question.questionId)
                                && !TextUtils.isEmpty(question.question)) {
                            question.readingIndex = index++;
                            questions.add(question);
                            if (question.subQuestions != null)
                                questions.addAll(question.subQuestions);
                        }
                    } else {
                        if (!TextUtils.isEmpty(question.questionId)
                                && !TextUtils.equals("null", question.questionId)
                                && !TextUtils.isEmpty(question.question)) {
                            questions.add(question);
                        }
                    }
                }
            }
            JSONArray typeList = dataObj.optJSONArray("questionTypeList");
            if (null != typeList) {
                questionTypes = new ArrayList<>();
                for (int i = 0; i < typeList.length(); i++) {
                    QuestionTypeCount typeCount = new QuestionTypeCount(typeList.optJSONObject(i));
                    questionTypes.add(typeCount);
                }
            }
            // In exam mode matchTime comes from "duration" with no 180 fallback, so a missing
            // duration leaves it 0.
            if (dataObj.has("exam")) {
                JSONObject examObj = dataObj.optJSONObject("exam");
                matchTime = examObj.optInt("duration");
                examRemainTime = examObj.optInt("remainTime");
                //答题结束日期
                examEndTime = examObj.optLong("examEndTime");
                //开始答题时间
                examStartTime = examObj.optLong("startTime");
                // 当前时间
                currentTime = examObj.optLong("currentTime");
            }
        }
    }
}
