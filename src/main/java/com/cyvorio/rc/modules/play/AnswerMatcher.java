/*
 * Checks a submitted blank answer against a list of correct answers, and checks whether a blank
 * already appears in a list of records. Both walk the list and match on blankId, then compare
 * strings exactly.
 */
package com.cyvorio.rc.modules.play;

import com.cyvorio.rc.base.bean.question.BlankAnswer;

import java.util.List;

public class AnswerMatcher {

    /**
     * Example: right content "3|three" and submitted "three" fail the whole-string check, then
     * match the second piece. A blank with no entry in the list returns false.
     */
    public static boolean matchesAnswer(BlankAnswer matchBa, List<BlankAnswer> rightAnswerList) {
        for (BlankAnswer rightBa : rightAnswerList) {
            // Entries for other blanks are skipped, so several entries that share one blankId are
            // each tried in turn.
            if (matchBa.blankId != rightBa.blankId) {
                continue;
            }
            if (matchBa.content.equals(rightBa.content)) {
                return true;
            }
            // accepted alternatives are separated by '|'
            String[] rightAnswers = rightBa.content.split("\\|");
            for (String rightAnswer : rightAnswers) {
                if (matchBa.content.equals(rightAnswer)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasSameRecord(BlankAnswer thisBa, List<BlankAnswer> recordList) {
        for (BlankAnswer ba : recordList) {
            if (thisBa.blankId == ba.blankId && thisBa.combine.equals(ba.combine)) {
                return true;
            }
        }
        return false;
    }
}
