/*
 * Parses one homework result from the response's data object: summary numbers, teacher voice, a
 * bottom button, a pop-up guide and the question list. Fields are read from data.homeworkInfo when
 * it is present, else directly from data. parse sets showRightAnswer first. Then parseItems builds
 * items from data.list and copies that flag into each question. Then addScanItem adds one
 * synthetic question built from data, and only when the list gave none. Without data, every field
 * keeps its default and items stays null.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;
import cn.cyvorio.scanthing.album.bean.ScanItem;

/**
 * 作业信息
 *
 */
public class HomeworkDetail extends DataResponse {

    public int questionNum;
    public int rightQuestionNum; // 答对题数
    public int spendTime; //用时
    public int addIntegral; // 获得学习币
    public int revise; // 是否需要订正 0: 不需要 1：需要
    public int publish; //版本
    public String publishName; //版本名称
    public int grade; //年级
    public String gradeName; //年级名称
    public int rank;
    public int subject;
    public int homeworkType;
    public String teacherName;
    public String voiceHeadPhoto;
    public String voiceUrl;
    public String voiceDuration;
    public boolean upperLimit;
    public int limitIntegral;
    public boolean showHomeworkRank;
    public boolean showRightAnswer;

    public float rightRate;
    public String scanText;

    public String className; //班级名称

    public List<Question> items;

    public List<ScanItem> scanItems;

    public boolean hasRenjiaoInfo;

    public int onTime;  // 是否按时交 1是 0否
    public int onTimeAddIntegral;  // 按时做作业 额外奖励的学习币
    public long endTime;

    public ButtonInfo buttonInfo; // 底部跳转按钮
    public GuideInfo popWindow;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The parameter is reassigned to data, so parseItems and addScanItem below receive this
        // data object, not the whole response.
        jsonObject = jsonObject.optJSONObject("data");
        if(jsonObject != null) {
            JSONObject buttonInfoJson = jsonObject.optJSONObject("buttonInfo");
            if(buttonInfoJson != null){
                // ButtonInfo is an inner class, so it holds a reference to this HomeworkDetail; it
                // is filled by hand here, not through its inherited parse.
                buttonInfo = new ButtonInfo();
                buttonInfo.picUrl = buttonInfoJson.optString("picUrl");
                buttonInfo.content = buttonInfoJson.optString("content");
            }

            JSONObject guideInfoJson = jsonObject.optJSONObject("popWindow");
            if(guideInfoJson != null){
                popWindow = new GuideInfo();
                popWindow.parse(guideInfoJson);
            }

            JSONObject homeworkInfo = jsonObject.optJSONObject("homeworkInfo");
            // Two response shapes are accepted: nested under homeworkInfo, or flat in data. The
            // button, pop-up and list keys are always read from data itself.
            if (homeworkInfo == null) {
                homeworkInfo = jsonObject;
            }
            if(homeworkInfo.has("renjiaoinfo")){
                // hasRenjiaoInfo records only that the key exists; without it, grade, gradeName,
                // publish and publishName stay 0 or null.
                hasRenjiaoInfo = true;
                JSONObject renjiaoInfo = homeworkInfo.optJSONObject("renjiaoinfo");
                grade = renjiaoInfo.optInt("grade");
                gradeName = renjiaoInfo.optString("gradeName");
                publish = renjiaoInfo.optInt("publish");
                publishName = renjiaoInfo.optString("publishName");
            }
            rightRate = (float) homeworkInfo.optDouble("rightRate");
            questionNum = homeworkInfo.optInt("questionNum");
            rightQuestionNum = homeworkInfo.optInt("rightQuestionNum");
            addIntegral = homeworkInfo.optInt("addIntegral");
            spendTime = homeworkInfo.optInt("spendTime");
            homeworkType = homeworkInfo.optInt("homeworkType");
            subject = homeworkInfo.optInt("subject");
            // revise takes the revise key when present, else needRevise; e.g. {needRevise:1} gives
            // 1, and when neither key is present the result is 0.
            if (homeworkInfo.has("revise")) {
                revise = homeworkInfo.optInt("revise");
            } else {
                revise = homeworkInfo.optInt("needRevise");
            }
            rank = homeworkInfo.optInt("rank");
            teacherName = homeworkInfo.optString("teacherName");
            voiceHeadPhoto = homeworkInfo.optString("voiceHeadPhoto");
            voiceUrl = homeworkInfo.optString("voiceUrl");
            voiceDuration = homeworkInfo.optString("voiceDuration");
            // These flags compare the value's string form with "1", so both 1 and "1" give true
            // and anything else gives false.
            upperLimit = "1".equals(homeworkInfo.optString("upperLimit"));
            limitIntegral = homeworkInfo.optInt("limitIntegral");
            showHomeworkRank = "1".equals(homeworkInfo.optString("showHomeworkRank"));

            className = homeworkInfo.optString("className");
            // This must be set before parseItems runs, because parseItems copies this value into
            // every question it builds.
            showRightAnswer = homeworkInfo.optInt("showRightAnswer") == 1;
            items = new ArrayList<Question>();
            parseItems(jsonObject);
            scanItems = new ArrayList<ScanItem>();
            // This runs after parseItems because it acts only when items is still empty.
            addScanItem(jsonObject);
            onTime = homeworkInfo.optInt("onTime");
            onTimeAddIntegral = homeworkInfo.optInt("onTimeAddIntegral", 0);
            endTime = homeworkInfo.optLong("endTime");
        }
    }

    /**
     * Builds a ScanItem from the whole data object. Only when items is empty and the item's type
     * is 7 does it keep the item in scanItems, overwrite rightRate and scanText with its values,
     * and add one Question. That Question carries the item's keyboard type, scan results, hint and
     * attempt counts, with homeworkType "7". Any other type leaves both lists unchanged.
     */
    protected void addScanItem(JSONObject jsonObject) {
        if (items == null || items.size() <= 0) {
            ScanItem scanItem = new ScanItem(jsonObject);
            if (scanItem.type == 7) {
                scanItems.add(scanItem);
                rightRate = scanItem.rightRate;
                scanText = scanItem.scanText;
                Question q = new Question();
                q.keyboardType = scanItem.keyboardType;
                q.scanResults = scanItem.scanResults;
                q.hintCount = scanItem.hintCount;
                q.attemptCount = scanItem.attemptCount;
                q.homeworkType = "7";
                items.add(q);
            }
        }
    }

    /**
     * Builds one Question per entry of data.list, in order. Each question and its subquestions get
     * hasAnswer, and each step question gets showRightAnswer, all from the showRightAnswer field.
     * listIndex is the position in list. readingIndex counts only questions of type 13: types 13,
     * 5, 13 get readingIndex 0, not assigned, then 1.
     */
    protected void parseItems(JSONObject jsonObject) {
        JSONArray rightAnswersQuestionList = jsonObject.optJSONArray("list");
        if (rightAnswersQuestionList != null) {
            int index = 0;
            for (int i = 0; i < rightAnswersQuestionList.length(); i++) {
                Question question = new Question(rightAnswersQuestionList.optJSONObject(i));
                question.hasAnswer = showRightAnswer;
                if(question.subQuestions != null && question.subQuestions.size() > 0){
                    Iterator iterator = question.subQuestions.iterator();
                    while (iterator.hasNext()){
                        Question subQuestion = (Question) iterator.next();
                        subQuestion.hasAnswer = showRightAnswer;
                    }
                }
                if (question.questionType == 13) {
                    question.readingIndex = index;
                    index++;
                }
                question.listIndex = i;
                if(question.problemSolvingInfo != null
                        && question.problemSolvingInfo.stepQuestions != null
                        && question.problemSolvingInfo.stepQuestions.size()>0){
                    Iterator iterator = question.problemSolvingInfo.stepQuestions.keySet().iterator();
                    while (iterator.hasNext()){
                        question.problemSolvingInfo.stepQuestions.get(iterator.next()).showRightAnswer = showRightAnswer;
                    }
                }
                items.add(question);
            }
        }
    }

    /**
     * Plain holder for the bottom button's picture and text, filled directly by parse.
     */
    public class ButtonInfo extends DataResponse{
        public String picUrl;
        public String content;
    }
}
