/*
 * Drives a speed match homework end to end under Robolectric, against the in-process backend that
 * HomeworkTest.inClass sets up. Each test puts one match in the store's "homework" list, with its
 * start placed relative to the current clock in seconds. It then opens the homework tab and taps
 * the first row. A match already running opens the player and is answered and handed in; the test
 * then checks the overview page, the recorded hand-in and the tab. A match not yet begun stays on
 * its cover, even after its start control is tapped.
 */
package com.cyvorio.rc.modules.homework;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.clickRow;
import static com.cyvorio.rc.modules.homework.HomeworkTest.homework;
import static com.cyvorio.rc.modules.homework.HomeworkTest.listOf;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** A speed match from the homework tab: its cover before it begins, the player while it is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MatchTest {

    /**
     * The running app and its fake backend. start rebuilds them before each test and stop shuts
     * them down after it, so no test sees another's store.
     */
    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        app = HomeworkTest.inClass();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Builds a one-question match: homeworkType 2, with a window of 3600 s from start. For
     * example, start = now - 60 puts the current time inside the window, and start = now + 600
     * puts the match ten minutes ahead.
     */
    private static JSONObject match(long start) throws JSONException {
        return homework("m1", "Speed match", choice("q1", "B")).put("homeworkType", 2)
                .put("startTime", start).put("endTime", start + 3600);
    }

    @Test
    public void aMatchOnIsPlayedAndHandedInToItsResult() throws JSONException {
        // The start a minute back makes the match already on, so its row leads to the player
        // rather than to the cover.
        app.backend.store().put("homework", new JSONArray().put(match(System.currentTimeMillis() / 1000 - 60)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(2000);
        assertTrue(app.top() instanceof MainPlayFragment);
        // The player's arguments carry where it was opened from, and a match row must pass the
        // match value.
        assertEquals("params_from_match", app.top().getArguments().getString("bundle_args_from"));
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        // The only question's right answer is "B", which was just tapped, so this hand-in is all
        // right.
        withText(app.top().getView(), "完成提交").performClick();
        // Polls until some fragment in the manager is the overview page showing the first-place
        // rank text. With one pupil, that is the only rank possible.
        assertTrue(app.waitFor(() -> app.activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeworkNewOverviewFragment && texts(f.getView()).contains("第1名"))));
        // The backend recorded this pupil's hand-in for "m1" with rightRate 100, which is one
        // right answer out of one.
        assertEquals(100, app.backend.store().recorded("handIn", app.pupil, "m1").getInt("rightRate"));
        // The tab reloads after the hand-in and its row then shows the score 100.
        assertTrue(app.waitFor(() -> texts(tab.getView()).contains("100")));
    }

    @Test
    public void aMatchNotBegunShowsItsCoverAndWaits() throws JSONException {
        // A start 600 s ahead means the match has not begun when its row is tapped.
        app.backend.store().put("homework", new JSONArray().put(match(System.currentTimeMillis() / 1000 + 600)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        assertTrue(texts(tab.getView()).contains("Speed match"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof MatchCoverFragment);
        // The cover shows the title and the question count text for one question.
        assertTrue(texts(app.top().getView()).containsAll(java.util.List.of("Speed match", "题数:1题")));
        app.top().getView().findViewById(R.id.rl_match_cover_start).performClick();
        app.settle(1500);
        // Tapping start before the begin time leaves the cover on top.
        assertTrue(app.top() instanceof MatchCoverFragment);
        // The backend's counter shows exactly one request at /homework/match over the whole test.
        assertEquals(1, app.backend.asked("/homework/match"));
    }
}
