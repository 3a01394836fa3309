/*
 * Tests the level-map tab of the main page after a log-in. The first test sets the pupil's numbers
 * and the backend's home data, then reads the grid cells and header counters. The second opens the
 * power dialog and checks two things. Using a card while the backend holds none changes nothing.
 * Once the store gives one card, using it fills the power. The text helper reads a TextView's
 * string by id under any parent view.
 */
package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level-map home, the first tab of the main page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BlockadeFragmentTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    @Test
    public void theLevelMapHomeBindsItsData() throws Exception {
        // Values set on the pupil before log-in are the ones the backend reports for the account.
        app.pupil.power = 30;
        app.pupil.coins = 300;
        app.pupil.points = 75;
        // Two cells in the home JSON must give exactly two grid children. maxManualValue is the
        // limit shown after the slash in the power counter.
        app.backend.store().put("home", new JSONObject().put("maxManualValue", 60).put("cells", new JSONArray()
                .put(new JSONObject().put("index", 1).put("group", "a").put("name", "Speed levels").put("studentNum", 12))
                .put(new JSONObject().put("index", 2).put("group", "b").put("name", "Training planet"))));
        MainFragment main = (MainFragment) app.logIn();

        View home = main.getView();
        BlockadeGridView grid = home.findViewById(R.id.gl_blockade_grid);
        assertTrue(app.waitFor(() -> grid.getChildCount() == 2));
        assertEquals("Speed levels", text(grid.getChildAt(0), R.id.tv_blockade_content_row_title));
        assertEquals("Training planet", text(grid.getChildAt(1), R.id.tv_blockade_content_row_title));
        // Power reads as current over limit: 30 and maxManualValue 60 give 30/60.
        assertEquals("30/60", text(home, R.id.power));
        assertEquals("300", text(home, R.id.coins));
        // The integration counter shows the pupil's points.
        assertEquals("75", text(home, R.id.integration));
    }

    @Test
    public void aPowerCardUsedFromThePowerDialogFillsThePowerAndNoneLeftChangesNothing() throws Exception {
        app.pupil.power = 3;
        app.backend.store().put("home", new JSONObject().put("maxManualValue", 60));
        View home = app.logIn().getView();
        // With power 3 and a limit of 60, the header must read 3/60 before the dialog opens.
        assertTrue(app.waitFor(() -> "3/60".equals(text(home, R.id.power))));
        ((StudyCardView) app.activity.getSystemService("com.cyvorio.card")).setStudyCards(1); // the count the app keeps, from an earlier answer
        app.click(R.id.power);
        assertTrue(app.waitFor(() -> Games.find(app.activity, PowerInfoDialog.class) != null));
        View dialog = Games.find(app.activity, PowerInfoDialog.class).getView();
        assertEquals("剩余1张", text(dialog, R.id.power_info_cardcnt));
        dialog.findViewById(R.id.power_info_costcard).performClick(); // the stand-in holds none: refused
        // The test waits on the request count, because a refused use changes nothing on screen.
        assertTrue(app.waitFor(() -> app.backend.asked("/prop/power/card-use") == 1));
        app.settle(300);
        // After the refusal, the card count, the pupil's power and the header all stay as they
        // were.
        assertEquals("剩余1张", text(dialog, R.id.power_info_cardcnt));
        assertEquals(3, app.pupil.power);
        assertEquals("3/60", text(home, R.id.power));

        // One card is given to the pupil's login name, so the next use can succeed.
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 1)));
        dialog.findViewById(R.id.power_info_costcard).performClick();
        // A used card fills the power to the limit, 60/60, and the dialog switches to its no-card
        // view.
        assertTrue(app.waitFor(() -> dialog.findViewById(R.id.power_info_nocard).isShown() && "60/60".equals(text(home, R.id.power))));
        assertEquals(60, app.pupil.power);
        // The store's count drops back to zero once the card is spent.
        assertEquals(0, app.backend.store().studyCards(app.pupil));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
