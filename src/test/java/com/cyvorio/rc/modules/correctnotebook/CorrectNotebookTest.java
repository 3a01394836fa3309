/*
 * Drives the wrong-answer notebook through the running app. Each test seeds the backend store with
 * homework and a handed-in record, opens the homework tab and taps its wrong-answer panel, then
 * follows the pages by clicking, settling the looper and reading the top fragment's texts. start
 * and stop bracket every test. correctWithA is the shared end of each correction flow and must be
 * called once the correction list dialog is on top. Assertions read the backend's request counts
 * and recorded hand-ins, and the pupil's power, coins and points.
 */
package com.cyvorio.rc.modules.correctnotebook;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.handedIn;
import static com.cyvorio.rc.modules.homework.HomeworkTest.homework;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The wrong-answer notebook from the homework tab: the wrong answers handed in, corrected or not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CorrectNotebookTest {

    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        // A fresh app per test, with its pupil already in a class as HomeworkTest.inClass sets it
        // up.
        app = HomeworkTest.inClass();
    }

    @After
    public void stop() {
        app.stop();
        // setFrameDelay is static in nineoldandroids, so the 1000 ms delay some tests set would
        // otherwise carry into the next test; 10 puts it back.
        ValueAnimator.setFrameDelay(10);
    }

    /** Starts the single correction, answers A and hands it in: the one wrong answer corrected. */
    private void correctWithA() {
        app.click(R.id.btn_single);
        // The single-correction player needs the longer settle to load its question before the
        // answer check below.
        app.settle(2000);
        // the answer is not offered before the question is answered
        assertFalse(app.top().getView().findViewById(R.id.tv_view_answer).isShown());
        ((View) withText(app.top().getView(), "A").getParent()).performClick();
        app.settle(500);
        // Only after choice A is picked is the submit button pressed, so the hand-in carries that
        // answer.
        withText(app.top().getView(), "提交答案").performClick();
        // The hand-in completes asynchronously, so this polls until the completion message
        // counting one corrected answer appears.
        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("1道错题全部订正对了！")));
    }

    @Test
    public void theNotebookCountsTheWrongAnswersHandedIn() throws JSONException {
        // Three choice questions keyed B, A and A, all under subject 0.
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths", choice("q1", "B"), choice("q2", "A"),
                choice("q3", "A")).put("subject", 0)));
        // q1 is answered B and marked right; q2 and q3 are answered B and marked wrong, which
        // gives two wrong answers to correct.
        handedIn(app.backend.store(), app.pupil, "h1", 33, 30, "q1", "B", true, "q2", "B", false, "q3", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        assertTrue(app.top() instanceof CorrectNotebookTotalFragment);
        // Both the pending count and the homework count are 2, matching q2 and q3.
        assertTrue(texts(app.top().getView()).containsAll(List.of("待改正：2道", "作业错题：2道", "2道题")));
    }

    @Test
    public void aWrongAnswerCorrectedInThePlayerIsListedCorrectedByItsDate() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths", choice("q1", "B"), choice("q2", "A"))
                .put("subject", 0)));
        handedIn(app.backend.store(), app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        // Power starts at 10 so the drop to 5 after the correction can be checked below.
        app.pupil.power = 10;
        // the pages animate without end: frames a second apart keep the looper from running frame after frame
        ValueAnimator.setFrameDelay(1000);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        withText(app.top().getView(), "订正错题").performClick();
        app.settle(1500);
        // This prompt page comes before the list; tv_next moves on from it.
        assertTrue(texts(app.top().getView()).contains("前去订正，提高活力值"));
        app.click(R.id.tv_next);
        app.settle(1500);
        // the day's first wrong answer opens its correction at once
        assertTrue(app.top() instanceof CorrectNotebookListDialog);
        correctWithA();
        assertEquals(5, app.pupil.power);

        // Back is pressed one page at a time until the total page is on top again. The loop has no
        // bound, so a page that ignores back would hang the test.
        while (!(app.top() instanceof CorrectNotebookTotalFragment)) {
            app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.settle(500);
        }
        withText(app.top().getView(), "查看订正记录").performClick();
        app.settle(1500);
        // The record lists today's date formatted yyyy-MM-dd, so the correction made a moment ago
        // is filed under today.
        assertTrue(texts(app.top().getView()).containsAll(List.of(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                "复习", "1道数学错题已经全部改正啦，快去看看更多同步好题吧！")));
        // the day has questions: its empty state stays hidden
        assertFalse(app.top().getView().findViewById(R.id.tv_null_view_skip_btn).isShown());
    }

    /** A wrong answer revised in a redo counts as corrected, yet the notebook holds no correction: the record opens empty. */
    @Test
    public void theRecordOfARedoneWrongAnswerOpensEmpty() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths", choice("q1", "B"), choice("q2", "A"))
                .put("subject", 0)));
        handedIn(app.backend.store(), app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        // The stored hand-in is edited in place to mark q2 revised with a revised answer of choice
        // A, as a redo leaves it, without going through the notebook.
        app.backend.store().recorded("handIn", app.pupil, "h1").getJSONObject("answers").getJSONObject("q2")
                .put("revised", true).put("revisedAnswer", "[{\"blank_id\":\"1\",\"choice\":\"A\"}]");
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        withText(app.top().getView(), "查看订正记录").performClick();
        app.settle(1500);
        assertTrue(app.top() instanceof CorrectNoteBookDateListFragment);
        // The empty-state button is shown because the date list finds no correction for the
        // revised answer.
        assertTrue(app.top().getView().findViewById(R.id.tv_null_view_skip_btn).isShown());
    }

    /** The Chinese tab counts the Chinese wrong answers only; its correction is handed in as a Chinese commit. */
    @Test
    public void aChineseWrongAnswerIsCountedUnderChineseAndCorrected() throws JSONException {
        // h1 is a Chinese homework without a subject field; h2 is Maths with subject 0.
        app.backend.store().put("homework", new JSONArray()
                .put(homework("h1", "Chinese", choice("q1", "B"), choice("q2", "A")))
                .put(homework("h2", "Maths", choice("q3", "B")).put("subject", 0)));
        handedIn(app.backend.store(), app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        // h2's single question is answered A against key B and marked wrong, a Maths wrong answer
        // the Chinese tab must leave out.
        handedIn(app.backend.store(), app.pupil, "h2", 0, 30, "q3", "A", false);
        app.pupil.power = 10;
        ValueAnimator.setFrameDelay(1000);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        app.click(R.id.tv_tab_chinese);
        app.settle(500);
        // Each Chinese count is 1, only h1's q2, while the Maths wrong answer stays uncounted.
        assertTrue(texts(app.top().getView()).containsAll(List.of("待改正：1道", "作业错题：1道")));
        withText(app.top().getView(), "订正错题").performClick();
        app.settle(1500);
        app.click(R.id.tv_next);
        app.settle(1500);
        correctWithA();
        // Exactly one request reached the Chinese commit endpoint for the one correction.
        assertEquals(1, app.backend.asked("/collection/notebook/chinese-commit"));
        // The backend's record of q2 now carries the revised flag.
        assertTrue(app.backend.store().recorded("handIn", app.pupil, "h1").getJSONObject("answers").getJSONObject("q2")
                .getBoolean("revised"));
    }

    /** Today's box opens once a correction was made today: its coins and points go to the pupil. */
    @Test
    public void todaysBoxOpensAfterACorrectionAndGivesItsReward() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths", choice("q1", "B"), choice("q2", "A"))
                .put("subject", 0)));
        handedIn(app.backend.store(), app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        ValueAnimator.setFrameDelay(1000);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        withText(app.top().getView(), "订正错题").performClick();
        app.settle(1500);
        // no correction yet: the box holds nothing and opens nothing
        assertEquals("x0", ((TextView) app.top().getView().findViewById(R.id.tv_treasure_gold)).getText().toString());
        app.click(R.id.box_animation_view);
        app.settle(500);
        // Clicking the empty box sent no reward request at all.
        assertEquals(0, app.backend.asked("/correctnotebook/reward"));

        // the wrong answer corrected today (as the player hands it in), then the page is shown again
        app.backend.store().recorded("handIn", app.pupil, "h1").getJSONObject("answers").getJSONObject("q2")
                .put("revised", true).put("correctedTime", System.currentTimeMillis() / 1000);
        // The record was edited to mark q2 revised with correctedTime as now in whole seconds;
        // going back and reopening the page makes it load that record again.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle(500);
        withText(app.top().getView(), "订正错题").performClick();
        app.settle(1500);
        // With a correction today, the box now shows 20.
        assertEquals("x20", ((TextView) app.top().getView().findViewById(R.id.tv_treasure_gold)).getText().toString());
        app.click(R.id.box_animation_view);
        // The reward request completes asynchronously, so this polls until the reward dialog is on
        // top.
        assertTrue(app.waitFor(() -> app.top() instanceof CorrectNotebookRewardDialog));
        assertTrue(texts(app.top().getView()).containsAll(List.of("今日宝藏领取成功", "x20")));
        // The test expects 20 coins and 20 points, the same amount the box showed.
        assertEquals(20, app.pupil.coins);
        assertEquals(20, app.pupil.points);
    }
}
