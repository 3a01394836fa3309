/*
 * Plays a challenge against another account on level m1, then checks that the rival appears among
 * those beaten. Setup stores the home with no arena and the grade of levels from Games, gives the
 * pupil 20 power, and stores scores on m1 for the pupil (80% in 20) and for a rival (100% in 30).
 */
package com.cyvorio.rc.modules.blockade;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.play.PlayPkFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Challenging another pupil on a passed level, and the pupils I beat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LevelPkTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.pupil.power = 20;
        app.backend.store().addAccount("13900000000", "x", "Rival");
        app.backend.store().put("scores", new JSONArray()
                .put(new JSONObject().put("loginName", AppRun.PHONE).put("level", "m1").put("rate", 80).put("spendTime", 20))
                .put(new JSONObject().put("loginName", "13900000000").put("level", "m1").put("rate", 100).put("spendTime", 30)));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    @Test
    public void aPupilBeatenInAChallengeIsListedAsBeaten() {
        Games.openLevels(app);
        // With the rival at 100% and the pupil at 80%, the pupil ranks second on m1.
        assertEquals("排名：2名", text(Games.levelRow(app, 0), R.id.mission_list_item_current_rank));

        Games.levelRow(app, 0).findViewById(R.id.mission_list_item_done_pk_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, PkListFragment.class) != null
                && ((ListView) find(app.activity, PkListFragment.class).getView().findViewById(R.id.pk_list)).getAdapter().getCount() == 1));
        ListView rivals = find(app.activity, PkListFragment.class).getView().findViewById(R.id.pk_list);
        View rival = rivals.getAdapter().getView(0, null, rivals);
        assertEquals("Rival", text(rival, R.id.pk_list_item_username));
        rival.findViewById(R.id.pk_list_item_pk_btn).performClick();

        // "3" and "7" are the right answers to q1 (1+2) and q2 (3+4), so the pupil scores 100% and
        // is expected to hold 3 points afterwards.
        Games.answer(app, PlayPkFragment.class, "3", "7");
        assertTrue(app.waitFor(() -> find(app.activity, PkResultFragment.class) != null));
        View result = find(app.activity, PkResultFragment.class).getView();
        assertEquals("100%", text(result, R.id.pk_result_myrate));
        assertEquals("Rival", text(result, R.id.pk_result_othername));
        assertEquals(3, app.pupil.points);

        result.findViewById(R.id.pk_result_exit).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, PkResultFragment.class) == null));
        // Back closes the rival list so that the level list's row is on top again for the beaten
        // button.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> find(app.activity, PkListFragment.class) == null));
        Games.levelRow(app, 0).findViewById(R.id.mission_list_item_done_win_btn).performClick();
        // Waits for the beaten list to show the rival's name in a visible text view.
        assertTrue(app.waitFor(() -> find(app.activity, LoserListFragment.class) != null
                && Games.shows(find(app.activity, LoserListFragment.class).getView(), "Rival")));
    }
}
