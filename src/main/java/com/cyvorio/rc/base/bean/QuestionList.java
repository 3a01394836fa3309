/*
 * Flattens a nested question response into the inherited questions list and count. parseQuestions
 * walks "questionList", then each entry's "list", each group's "list" and each subgroup's "list"
 * of items, turning every item into a SectionTree.SectionQuestion. Items of types 18, 20 and 19
 * are gathered under one container Question per type per subgroup. Type 13 items are added
 * followed by their subQuestions, and every other type is added alone. parseHomework has an empty
 * body, so nothing is read through it.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionList extends GroupedQuestionList implements
        Serializable {

    /**
     * Running index for type 13 items across every parse on this instance. It is never reset, so
     * the first such item gets readingIndex 0 and the next gets 1, even when they sit in different
     * subgroups.
     */
    private int questionCount = 0;

    public boolean hasWordCards;

    @Override
    protected void parseHomework(JSONObject jsonObject) {

    }

    @Override
    protected void parseQuestions(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("questionList")) {
            JSONArray array = jsonObject.optJSONArray("questionList");
            for (int i = 0; i < array.length(); ++i) {
                parseExam(array.optJSONObject(i));
            }
        }

        // When the key is absent the flag keeps its previous value, which is false on a new
        // object.
        if (jsonObject != null && jsonObject.has("hasWordCards")) {
            hasWordCards = jsonObject.optBoolean("hasWordCards");
        }
    }

    private void parseExam(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("list")) {
            JSONArray array = jsonObject.optJSONArray("list");
            for (int i = 0; i < array.length(); ++i) {
                parseQuestionSubGroups(array.optJSONObject(i));
            }
        }
    }

    private void parseQuestionSubGroups(JSONObject groupObj){
        if(groupObj != null && groupObj.has("list")){
            JSONArray subGroups = groupObj.optJSONArray("list");
            for(int i = 0; i < subGroups.length(); i++) {
                parseQuestionItems(subGroups.optJSONObject(i));
            }
        }
    }

    private void parseQuestionItems(JSONObject subGroupObj){
        if(subGroupObj != null && subGroupObj.has("list")){
            JSONArray itemList = subGroupObj.optJSONArray("list");
            // These lists are local to one subgroup, so grouping starts afresh each time; the same
            // type appearing in two subgroups produces two containers.
            List<Question> multiQuestions = null;
            List<Question> clozeQuestions = null;
            List<Question> solveQuestions = null;
            for(int i = 0; i < itemList.length(); i++){
                JSONObject qjo = itemList.optJSONObject(i);
                if(qjo != null) {
                    Question questionChildGroup;
                    Question sectionQuestion = new SectionTree.SectionQuestion(qjo);
                    // Items without a usable id (empty, or the text "null") or without question
                    // text are dropped before they are counted.
                    if(TextUtils.isEmpty(sectionQuestion.questionId)
                            || TextUtils.equals("null", sectionQuestion.questionId)
                            || TextUtils.isEmpty(sectionQuestion.question)){
                        continue;
                    }

                    // count tallies the kept items, including those placed in containers; the
                    // containers themselves and type 13 subQuestions are not counted. Example: a
                    // subgroup [A type 18, B type 5, C type 18] gives questions [container18{A,
                    // C}, B] and adds 3 to count.
                    ++this.count;
                    if(sectionQuestion.questionType == 18){
                        if(multiQuestions == null){
                            // The container is added to questions when its first member appears,
                            // so it sits at that member's position, and later members of the same
                            // type reach it through the shared children list.
                            multiQuestions = new ArrayList<Question>();
                            questionChildGroup = new Question();
                            questionChildGroup.questionType = 18;
                            questionChildGroup.children = multiQuestions;
                            this.questions.add(questionChildGroup);
                        }
                        multiQuestions.add(sectionQuestion);
                    }else if(sectionQuestion.questionType == 20){
                        if(clozeQuestions == null){
                            clozeQuestions = new ArrayList<Question>();
                            questionChildGroup = new Question();
                            questionChildGroup.questionType = 20;
                            questionChildGroup.children = clozeQuestions;
                            this.questions.add(questionChildGroup);
                        }
                        clozeQuestions.add(sectionQuestion);
                    }else if(sectionQuestion.questionType == 19){
                        if(solveQuestions == null){
                            solveQuestions = new ArrayList<Question>();
                            questionChildGroup = new Question();
                            questionChildGroup.questionType = 19;
                            questionChildGroup.children = solveQuestions;
                            this.questions.add(questionChildGroup);
                        }
                        solveQuestions.add(sectionQuestion);
                    } else if (sectionQuestion.questionType == 13) {
                        if (TextUtils.isEmpty(sectionQuestion.questionId)
                                || TextUtils.equals("null", sectionQuestion.questionId)
                                || TextUtils.isEmpty(sectionQuestion.question)) {
                            continue;
                        }
                        sectionQuestion.readingIndex = questionCount;
                        questionCount ++;
                        this.questions.add(sectionQuestion);
                        // subQuestions follow their parent directly in questions, so for this type
                        // the list is flat rather than nested.
                        this.questions.addAll(sectionQuestion.subQuestions);
                    } else {
                        if(TextUtils.isEmpty(sectionQuestion.questionId)
                                || TextUtils.equals("null", sectionQuestion.questionId)
                                || TextUtils.isEmpty(sectionQuestion.question)){
                            continue;
                        }
                        this.questions.add(sectionQuestion);
                    }
                }
            }
        }
    }
}
