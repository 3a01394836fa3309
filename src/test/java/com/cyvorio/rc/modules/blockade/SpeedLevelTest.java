/*
 * Drives the level list of the app that AppRun starts. Each test builds a fresh AppRun, reaches
 * the level list through the Games helpers and sets the pupil's power to 20. It then clicks level
 * rows, answers in the play fragment, and checks the result screen, the pupil's stored power and
 * the row states. Screens appear asynchronously, so every check that follows a click polls with
 * waitFor. The After method stops the backend so that no state carries over to the next test.
 */
package com.cyvorio.rc.modules.blockade;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.modules.play.PlayThroughFragment2;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

/** A speed-calculation level from the level-map home: grade, era, level list, the player, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SpeedLevelTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        // Twenty power is enough for one level: the first test sees starting a level take it from
        // 20 to 15.
        app.pupil.power = 20;
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /**
     * Looks the row up again on every call, because the list can rebuild its row views after a
     * level is passed.
     */
    private View row(int position) {
        return Games.levelRow(app, position);
    }

    @Test
    public void aPassedLevelIsStoredAndShownPassed() {
        Games.openLevels(app);
        // Only the first level starts playable; the second stays locked until the first is passed,
        // which the end of this test checks.
        assertEquals("闯关", text(row(0), R.id.mission_list_item_unfinish_btn));
        assertEquals("未开启", text(row(1), R.id.mission_list_item_unfinish_btn));

        row(0).findViewById(R.id.mission_list_item_unfinish_btn).performClick();
        // These two answers give a right rate of 100, and starting the level spent 5 power (20 - 5
        // = 15).
        Games.answer(app, PlayThroughFragment2.class, "3", "7");
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) != null));
        View result = find(app.activity, ThroughResultFragment.class).getView();
        assertEquals("100", text(result, R.id.through_result_rightrate));
        assertEquals("1名", text(result, R.id.through_result_myrank));
        assertEquals("继续闯关", text(result, R.id.through_continue));
        assertEquals(15, app.pupil.power);

        result.findViewById(R.id.through_continue).performClick();
        // The result fragment has to be gone before the list rows are read, since the rows are
        // refreshed only on return.
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) == null));
        assertTrue(app.waitFor(() -> row(0).findViewById(R.id.mission_list_item_done).getVisibility() == View.VISIBLE));
        assertEquals("100", text(row(0), R.id.mission_list_item_right_rate));
        assertEquals("闯关", text(row(1), R.id.mission_list_item_unfinish_btn));
    }

    @Test
    public void theLevelSpendsFromThePowerRecoveredOnTheHome() throws Exception {
        // The cap of 60 is what the home shows after the slash.
        app.backend.store().object("home").put("maxManualValue", 60);
        // the pupil's power last recovered ten minutes ago: two recoveries of one since
        app.backend.store().record("powerRecovered", app.pupil, "power", new JSONObject().put("at", System.currentTimeMillis() - 10 * 60 * 1000));
        // Worked through: 20 stored plus 2 recovered in the ten minutes gives 22 of the cap of 60,
        // and starting a level then spends 5 (22 - 5 = 17).
        Games.openLevels(app);
        assertEquals("22/60", text(find(app.activity, com.cyvorio.rc.modules.main.BlockadeFragment.class).getView(), R.id.power));
        row(0).findViewById(R.id.mission_list_item_unfinish_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, PlayThroughFragment2.class) != null));
        assertEquals(17, app.pupil.power);
    }

    @Test
    public void theBronzeEraStaysShutUntilStoneIsDone() {
        Games.openCell(app, 0);
        // Both the fragment and the list's adapter must exist before an item can be clicked, so
        // the wait checks both.
        assertTrue(app.waitFor(() -> find(app.activity, BlockadeListFragment.class) != null
                && ((ListView) find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list)).getAdapter() != null));
        ListView grades = find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list);
        // Passing getHeaderViewsCount() as the position picks the first grade below any header
        // rows.
        grades.performItemClick(null, grades.getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, EraFragment.class) != null));
        app.click(R.id.era_tab_bronze_era);
        assertTrue(app.waitFor(() -> Games.shows(app.activity.getWindow().getDecorView(), "完成石器时代即开启")));
    }

    @Test
    public void withNoPowerLeftALevelDoesNotStart() {
        // Four is below the 5 a level costs (the 20 to 15 of the first test), so the power dialog
        // opens instead of the level.
        app.pupil.power = 4;
        Games.openLevels(app);
        row(0).findViewById(R.id.mission_list_item_unfinish_btn).performClick();
        // The fixed wait gives a questions request time to be sent, if one were going to be,
        // before the count of zero is checked.
        app.settle(500);
        assertNotNull(find(app.activity, PowerInfoDialog.class));
        assertEquals(0, app.backend.asked("/hurdle/section/get-questions"));
        assertEquals(null, find(app.activity, PlayThroughFragment2.class));
    }
}
