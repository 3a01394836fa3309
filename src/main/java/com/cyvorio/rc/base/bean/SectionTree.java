/*
 * Overrides the homework item parse to walk a three-level tree in which each level keeps its
 * children under "list": sections, then sub-sections, then questions. Each question becomes a
 * SectionQuestion appended to the inherited items list in tree order, with its own answer
 * visibility and that of its sub-questions and step questions taken from the inherited
 * showRightAnswer. A level without a "list" key is skipped.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.base.bean.question.Question;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionTree extends HomeworkDetail {

    @Override
    protected void parseItems(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("list")) {
            return;
        }
        JSONArray array = jsonObject.optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            parseSubSections(array.optJSONObject(i));
        }
    }

    private void parseSubSections(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("list")) {
            return;
        }
        JSONArray array = jsonObject.optJSONArray("list");
        for (int j = 0; j < array.length(); j++) {
            parseQuestions(array.optJSONObject(j));
        }
    }

    /**
     * readingIndex numbers only type 13 questions and restarts for every question list, so types
     * [13,5,13] get readingIndex 0 and 1 while listIndex runs 0, 1, 2.
     */
    private void parseQuestions(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("list")) {
            return;
        }
        JSONArray array = jsonObject.optJSONArray("list");
        int readIng = 0;
        for (int k = 0; k < array.length(); k++) {
            SectionQuestion item = new SectionQuestion(array.optJSONObject(k));
            item.hasAnswer = showRightAnswer;
            if(item.subQuestions!=null && item.subQuestions.size()>0){
                for(Question question:item.subQuestions){
                    question.hasAnswer = showRightAnswer;
                }
            }
            if (item.questionType == 13) {
                item.readingIndex = readIng;
                readIng++;
            }
            // listIndex is the position inside its own list, not inside items, so the same value
            // repeats across sub-sections.
            item.listIndex = k;

            // Each step question in the map gets the same showRightAnswer value as its parent
            // item.
            if (item.problemSolvingInfo != null && item.problemSolvingInfo.stepQuestions != null && item.problemSolvingInfo.stepQuestions.size() > 0) {
                Iterator iterator = item.problemSolvingInfo.stepQuestions.keySet().iterator();
                while (iterator.hasNext()) {
                    item.problemSolvingInfo.stepQuestions.get(iterator.next()).showRightAnswer = showRightAnswer;
                }
            }
            items.add(item);
        }
    }

    /**
     * Adds the third- and fourth-level section ids and names, read from keys spelled with
     * "CourseSection", plus the type name and group.
     */
    public static class SectionQuestion extends Question {

        public String fourthLevelSectionId;
        public String fourthLevelSectionName;
        public String thirdLevelSectionId;
        public String thirdLevelSectionName;
        public String questionTypeName;
        public String group;

        public SectionQuestion(JSONObject jsonObject) {
            super(jsonObject);
            if (jsonObject != null) {
                fourthLevelSectionId = jsonObject.optString("fourthLevelCourseSectionId");
                fourthLevelSectionName = jsonObject.optString("fourthLevelCourseSectionName");
                thirdLevelSectionId = jsonObject.optString("thirdLevelCourseSectionId");
                thirdLevelSectionName = jsonObject.optString("thirdLevelCourseSectionName");
                questionTypeName = jsonObject.optString("questionTypeName");
                group = jsonObject.optString("group");
            }
        }

    }


}
