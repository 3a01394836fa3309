/*
 * Exercises KeyboardManager as a map from question id to a |-joined answer string. put and
 * setAnswers store an answer, resetAnswer clears one, and getAnswer and getAllAnswers read them
 * back.
 */
package com.cyvorio.rc.modules.play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The play pages' answer record: one answer a question, its parts joined with "|". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyboardManagerTest {

    @Test public void answersAreKeptPerQuestionAndAClearedOneReadsEmpty() {
        KeyboardManager manager = new KeyboardManager();
        manager.put("q1", "3|4");
        manager.setAnswers("q2", "A");
        // A cleared question keeps its entry, read as the empty string, so the map still holds
        // both q1 and q2.
        manager.resetAnswer("q2");
        HashMap<String, String> answers = manager.getAllAnswers();
        assertEquals("3|4", answers.get("q1"));
        assertEquals("", answers.get("q2"));
        assertEquals(2, answers.size());
        // A new answer replaces the old one.
        manager.setAnswers("q1", "5");
        assertEquals("5", manager.getAnswer("q1"));
    }

    @Test public void emptyPartsAreLeftOutOfTheJoinedAnswer() {
        KeyboardManager manager = new KeyboardManager();
        // 3|||4 has two empty parts between 3 and 4; they are dropped when the parts are joined
        // again.
        manager.put("q1", "3|||4");
        assertEquals("3|4", manager.getAllAnswers().get("q1"));
    }
}
