/*
 * Decides whether a Question counts as answered, using a rule picked by its numeric questionType;
 * the exam overview calls it to split questions into unfinished and finished groups and to label
 * rows.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.text.TextUtils;

import com.cyvorio.rc.base.bean.question.Question;

public class AnswerUtils {
    public static boolean isQuestionComplete(Question question) {
        boolean hasAnswered = false;
        switch (question.questionType) {
            case 0:
            case 8:
            case 1:
            case 11:
                // Complete only when the count of given answers equals the count of right answers;
                // null answers or a shorter or longer list count as unanswered.
                if (question.answers != null && question.answers.size() == question.rightAnswers.size()) {
                    hasAnswered = true;
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(question.writtenOriginAnswer)) {
                    hasAnswered = true;
                }
                break;
            case 12:
                if (!TextUtils.isEmpty(question.currentAnswer)) {
                    hasAnswered = true;
                }
                break;
            case 15:
                // The target count is right answers minus blankCount; e.g. 6 right answers with
                // blankCount 2 need exactly 4 answers.
                if (question.answers != null && question.answers.size() == (question.rightAnswers.size() - question.blankCount)) {
                    hasAnswered = true;
                }
                break;
            // Any other type is never reported complete.
            default:
                break;
        }
        return hasAnswered;
    }
}
