/*
 * Tests AnswerMatcher's two static checks on BlankAnswer lists built by blank(). matchesAnswer
 * compares a pupil's answer with the right answer for the same blankId. hasSameRecord looks for an
 * earlier record with the same blankId and combine.
 */
package com.cyvorio.rc.modules.play;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.bean.question.BlankAnswer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Filled-in blanks checked against the right answers, as the overview rows mark them. */
public class AnswerMatcherTest {

    private static BlankAnswer blank(int id, String content, String combine) {
        BlankAnswer answer = new BlankAnswer();
        answer.blankId = id;
        answer.content = content;
        answer.combine = combine;
        return answer;
    }

    @Test public void anAnswerMatchesItsBlankExactlyOrByAnAlternative() {
        // Blank 1 accepts 3 or three, its alternatives separated by |; blank 2's right answer is
        // 7.
        List<BlankAnswer> right = Arrays.asList(blank(1, "3|three", "a"), blank(2, "7", "b"));
        assertTrue(AnswerMatcher.matchesAnswer(blank(1, "three", null), right));
        // The whole alternative string matches as well as a single alternative does.
        assertTrue(AnswerMatcher.matchesAnswer(blank(1, "3|three", null), right));
        assertFalse(AnswerMatcher.matchesAnswer(blank(1, "4", null), right));
        // The right answer of another blank does not count.
        assertFalse(AnswerMatcher.matchesAnswer(blank(1, "7", null), right));
    }

    @Test public void aRecordIsTheSameOnlyForTheSameBlankAndCombination() {
        // Content is ignored: y matches the record x for blank 1 with combine 1+2. The reversed
        // 2+1 is a different combination, and blank 2 is a different blank.
        List<BlankAnswer> records = Arrays.asList(blank(1, "x", "1+2"));
        assertTrue(AnswerMatcher.hasSameRecord(blank(1, "y", "1+2"), records));
        assertFalse(AnswerMatcher.hasSameRecord(blank(1, "x", "2+1"), records));
        assertFalse(AnswerMatcher.hasSameRecord(blank(2, "x", "1+2"), records));
    }
}
