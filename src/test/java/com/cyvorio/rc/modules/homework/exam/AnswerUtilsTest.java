/*
 * Unit tests for AnswerUtils.isQuestionComplete. Each test builds a Question from JSON shaped like
 * the server's: a type number, text, right answer and, when given, the pupil's current answer. The
 * choice type must have every blank of the right answer answered, whatever the choices were. The
 * written type needs an answer to be held at all. Type 15 does not count the blanks that the
 * text's explain part names. Type 4 is not counted as done even when it holds an answer.
 */
package com.cyvorio.rc.modules.homework.exam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The exam overview marks a question done by its type's own answer fields, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnswerUtilsTest {

    /**
     * currentAnswer is omitted when null, so the question holds no answer at all. This differs
     * from the empty string used in the type 15 case.
     */
    private static Question question(int type, String text, String rightAnswer, String currentAnswer) throws Exception {
        JSONObject json = new JSONObject().put("questionID", "q1").put("questionType", type)
                .put("question", text).put("rightAnswer", rightAnswer);
        if (currentAnswer != null) {
            json.put("currentAnswer", currentAnswer);
        }
        return new Question(json);
    }

    @Test public void aChoiceIsDoneOnlyWhenEveryBlankIsAnswered() throws Exception {
        // The right answer lists blanks 1 and 2. The first current answer fills both, with a wrong
        // choice in blank 1, and is complete. The second fills only blank 1 and is not.
        String right = "[{\"blank_id\":1,\"choice\":\"A\"},{\"blank_id\":2,\"choice\":\"C\"}]";
        assertTrue(AnswerUtils.isQuestionComplete(question(1, "q", right,
                "[{\"blank_id\":1,\"choice\":\"B\"},{\"blank_id\":2,\"choice\":\"C\"}]")));
        assertFalse(AnswerUtils.isQuestionComplete(question(1, "q", right,
                "[{\"blank_id\":1,\"choice\":\"B\"}]")));
    }

    @Test public void aWrittenAnswerCountsOnceTheServerHoldsOne() throws Exception {
        // Type 5 holding "12" is done, and the same question with no currentAnswer is not.
        assertTrue(AnswerUtils.isQuestionComplete(question(5, "q", "12", "12")));
        assertFalse(AnswerUtils.isQuestionComplete(question(5, "q", "12", null)));
    }

    @Test public void explainBlanksNeedNoAnswerInAVerticalCalculation() throws Exception {
        String right = "[{\"blank_id\":1,\"content\":\"3\"},{\"blank_id\":2,\"content\":\"4\"},"
                + "{\"blank_id\":3,\"content\":\"7\"}]";
        // explain[blank1 blank2] names blanks 1 and 2, so only blank 3 must be answered. An empty
        // current answer leaves blank 3 open, so the question is not done.
        String text = "3+4=#blank3# explain[blank1 blank2]";
        assertTrue(AnswerUtils.isQuestionComplete(question(15, text, right,
                "[{\"blank_id\":3,\"content\":\"7\"}]")));
        assertFalse(AnswerUtils.isQuestionComplete(question(15, text, right, "")));
    }

    @Test public void aTypeWithoutARuleIsNeverDone() throws Exception {
        assertFalse(AnswerUtils.isQuestionComplete(question(4, "q", "", "x")));
    }
}
