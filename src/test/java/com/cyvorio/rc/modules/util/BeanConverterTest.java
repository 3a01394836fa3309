/*
 * Tests that BeanConverter turns a Question, built from server JSON, into the data objects the
 * answer views use. toBookInfo serves the blank and written types, and toGroupInfo serves the
 * choice type. Every case uses the same helper question, with a fixed id and text that has two
 * "#blank#" markers. Only the type and the rightAnswer string change from test to test.
 */
package com.cyvorio.rc.modules.util;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.FillBlankQuestionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A question from the server becomes the data its answer view judges by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeanConverterTest {

    /**
     * For the blank and choice types, rightAnswer holds a JSON array as a string, with one object
     * per blank. For the written type it is plain text.
     */
    private static Question question(int type, String rightAnswer) throws Exception {
        return new Question(new JSONObject().put("questionID", "q1").put("question", "2+1=#blank#, 2+3=#blank#")
                .put("questionType", type).put("rightAnswer", rightAnswer));
    }

    @Test
    public void aBlankQuestionsRightAnswersBecomeTheViewsAnswersByBlank() throws Exception {
        FillBlankQuestionView.BlankQuestionData data = BeanConverter.toBookInfo(question(2,
                "[{\"blank_id\":1,\"content\":\"3|three\"},{\"blank_id\":2,\"content\":\" 5 \"}]"));
        // The question type and the question text pass through to the view data unchanged.
        assertEquals(2, data.type);
        assertEquals("2+1=#blank#, 2+3=#blank#", data.content);
        assertEquals(2, data.answers.size());
        // the view splits each answer at "|" into the accepted alternatives
        assertEquals(1, data.answers.get(0).id);
        // An answer with alternatives is kept as one string, with the "|" left in.
        assertEquals("3|three", data.answers.get(0).answer);
        assertEquals(2, data.answers.get(1).id);
        // The spaces around " 5 " are removed, so the stored answer is "5".
        assertEquals("5", data.answers.get(1).answer);
    }

    @Test
    public void aWrittenQuestionKeepsItsWholeRightAnswer() throws Exception {
        FillBlankQuestionView.BlankQuestionData data = BeanConverter.toBookInfo(question(5, "x=4"));
        assertEquals("x=4", data.correctAnswer);
        // For type 5 the whole rightAnswer string goes to correctAnswer, and no per-blank answers
        // are made.
        assertEquals(0, data.answers.size());
    }

    @Test
    public void aChoiceQuestionsOptionsComeFromItsRightAnswers() throws Exception {
        ChoiceQuestionView.ChoiceQuestionData data = BeanConverter.toGroupInfo(question(1,
                "[{\"blank_id\":7,\"choice\":\"B\",\"content\":\"five\"}]"));
        assertEquals(1, data.options.size());
        // Each rightAnswer object becomes one option: blank_id becomes id, choice becomes choice,
        // and content becomes text.
        assertEquals(7, data.options.get(0).id);
        assertEquals("B", data.options.get(0).choice);
        assertEquals("five", data.options.get(0).text);
    }
}
