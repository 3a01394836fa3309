/*
 * Covers the nine-match contest kind (homeworkType 5 with a matchId) reached from the homework
 * tab. Each test puts one such homework in the store, open from a minute ago for an hour, then
 * opens the tab and taps the first row. A pupil not yet signed up lands on the register page,
 * types a name and starts. A pupil whose sign-up the store already holds goes straight to the
 * player. The arena kind (ssmatchType 2) adds a page between sign-up and play where an arena is
 * picked. Each check of a sign-up reads the backend's record, keyed by pupil and by the matchId as
 * a string.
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
import android.widget.EditText;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.ninematch.ArenaChooseFragment;
import com.cyvorio.rc.modules.homework.ninematch.NineMatchRegisterFragment;
import com.cyvorio.rc.modules.homework.ninematch.NineMatchResultFragment;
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
import java.util.List;

/** A nine-match contest from the homework tab: signing up under a name, a round played and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NineMatchTest {

    /**
     * The running app and its fake backend, rebuilt before each test and stopped after it.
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

    @Test
    public void aPupilSignsUpPlaysARoundAndSeesItsResult() throws JSONException {
        // In whole seconds, the unit used by the homework's startTime and endTime.
        long now = System.currentTimeMillis() / 1000;
        // matchId 7 is the key the sign-up is later read back under, as the string "7". The window
        // runs from a minute ago to an hour ahead, so the contest is on.
        app.backend.store().put("homework", new JSONArray().put(homework("n1", "Nine match", choice("q1", "B"))
                .put("homeworkType", 5).put("subject", 0).put("matchId", 7).put("startTime", now - 60).put("endTime", now + 3600)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof NineMatchRegisterFragment);
        // The register page shows the contest's title quoted inside its notice text.
        assertTrue(texts(app.top().getView()).contains("你的参赛证号为 “Nine match” ，请妥善保存"));
        ((EditText) app.top().getView().findViewById(R.id.id_name_et)).setText("Pupil One");
        // Starting sends the sign-up with the name typed just above, and the player is expected to
        // follow.
        app.click(R.id.id_start_nine_match);
        app.waitFor(() -> app.top() instanceof MainPlayFragment);
        // Gives the player time to lay out its question before the choice is looked up by its
        // text.
        app.settle(1500);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        // The result page must show its heading, "100%" for the one right answer, and the ranking
        // link text.
        assertTrue(app.waitFor(() -> app.top() instanceof NineMatchResultFragment
                && texts(app.top().getView()).containsAll(List.of("比赛结果", "100%", "查看排行"))));
        // The name typed on the register page reached the backend under this pupil and match "7".
        assertEquals("Pupil One", app.backend.store().recorded("matchSignUp", app.pupil, "7").getString("name"));
    }

    /** A pupil signed up who left without handing in goes straight back to a round. */
    @Test
    public void aSignedUpPupilGoesStraightToARound() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(homework("n1", "Nine match", choice("q1", "B"))
                .put("homeworkType", 5).put("subject", 0).put("matchId", 7).put("startTime", now - 60).put("endTime", now + 3600)));
        // A stored sign-up for the same pupil and match, with no hand-in, is what makes this pupil
        // count as already signed up.
        app.backend.store().record("matchSignUp", app.pupil, "7", new JSONObject().put("name", "Pupil One"));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        // The register page is skipped: the row leads straight to the player.
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        // The backend was asked exactly once at the path that creates a match homework.
        assertEquals(1, app.backend.asked("/homework/match/create-match-homework"));
    }

    /** The arena kind: the pupil signs up, picks one of its arenas and plays that arena's questions. */
    @Test
    public void anArenaIsChosenAndItsRoundPlayed() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // Two arenas, each with its own one-question list. In "Easy" the right answer is "B"; in
        // "Hard" it is "A".
        JSONArray arenas = new JSONArray()
                .put(new JSONObject().put("arenaId", 1).put("arenaTitle", "Easy").put("questions", new JSONArray().put(choice("a1", "B"))))
                .put(new JSONObject().put("arenaId", 2).put("arenaTitle", "Hard").put("questions", new JSONArray().put(choice("a2", "A"))));
        // ssmatchType 2 makes this the arena kind. The later tap on "A" scores 100% only if the
        // question played is a2, the Hard arena's, and not q1 or a1, whose right answer is "B".
        app.backend.store().put("homework", new JSONArray().put(homework("n2", "Arena match", choice("q1", "B"))
                .put("homeworkType", 5).put("subject", 0).put("matchId", 8).put("ssmatchType", 2).put("arenas", arenas)
                .put("startTime", now - 60).put("endTime", now + 3600)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        // The register page is shared with the plain kind, and shows this contest's title in its
        // notice.
        assertTrue(texts(app.top().getView()).contains("你的参赛证号为 “Arena match” ，请妥善保存"));
        ((EditText) app.top().getView().findViewById(R.id.id_name_et)).setText("Pupil One");
        app.click(R.id.id_start_nine_match);
        app.settle(1000);
        // After sign-up the arena kind stops at the arena picker, which lists both titles.
        assertTrue(app.top() instanceof ArenaChooseFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Easy", "Hard")));
        // Picking with id_arena_3 and then scoring 100% with "A" ties this control to the second
        // arena, "Hard".
        app.click(R.id.id_arena_3);
        app.waitFor(() -> app.top() instanceof MainPlayFragment);
        app.settle(1500);
        ((View) withText(app.top().getView(), "A").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof NineMatchResultFragment
                && texts(app.top().getView()).containsAll(List.of("比赛结果", "100%"))));
        // The sign-up is recorded under this contest's matchId, "8".
        assertEquals("Pupil One", app.backend.store().recorded("matchSignUp", app.pupil, "8").getString("name"));
    }
}
