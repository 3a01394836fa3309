/*
 * Drives one level of the level map from start to finish under Robolectric and checks the
 * web-template player. openLevel goes from the level map through the grade list, the era grid and
 * the mission grid to PlayThroughFragment2, and waits after each click for the next fragment to
 * appear. The test then reads the data that the player loaded into its WebView. It replays the
 * page's links through the view's WebViewClient, as link does, until the result fragment shows the
 * right rate. Each test gets a new AppRun in start, placed on the level list, and stop ends it.
 */
package com.cyvorio.rc.modules.play;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.EraPageFragment;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.blockade.MissionListFragment;
import com.cyvorio.rc.modules.blockade.ThroughResultFragment;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web-template player (a level of the level map): the bundled appTemplate.html gets the level's
 * questions and the player's settings, and the page's links (as its script sends them) reach the
 * player, which hands the level in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WebTemplateTest {
    private AppRun app;

    /**
     * Runs before each test: Games.home and Games.levels put the new AppRun on the level list, so
     * openLevel starts from the map.
     */
    @Before
    public void start() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.pupil.power = 20;
    }

    @After
    public void stop() {
        app.stop();
    }

    private PlayThroughFragment2 openLevel() {
        Games.openCell(app, 0);
        // A click made before the list has an adapter would find no row, so the wait covers both
        // the fragment and its adapter.
        assertTrue(app.waitFor(() -> find(app.activity, BlockadeListFragment.class) != null
                && ((ListView) find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list)).getAdapter() != null));
        ListView grades = find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list);
        // Header views come first in a ListView's positions, so the header count is the position
        // of the first grade row.
        grades.performItemClick(null, grades.getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, EraPageFragment.class) != null
                && find(app.activity, EraPageFragment.class).getView().findViewById(R.id.era_item_gridview) != null));
        ((GridView) find(app.activity, EraPageFragment.class).getView().findViewById(R.id.era_item_gridview)).performItemClick(null, 0, 0);
        // Waits until the mission grid's adapter holds exactly two levels, so level 0 exists
        // before its button is clicked.
        assertTrue(app.waitFor(() -> find(app.activity, MissionListFragment.class) != null
                && ((GridView) find(app.activity, MissionListFragment.class).getView().findViewById(R.id.mission_list_gridview)).getAdapter().getCount() == 2));
        GridView levels = find(app.activity, MissionListFragment.class).getView().findViewById(R.id.mission_list_gridview);
        // getView builds a new row for level 0 from the adapter, and clicking its unfinished-level
        // button runs the listener that the adapter set on it, whether or not the row is on
        // screen.
        levels.getAdapter().getView(0, null, levels).findViewById(R.id.mission_list_item_unfinish_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, PlayThroughFragment2.class) != null));
        return find(app.activity, PlayThroughFragment2.class);
    }

    /** What the page's script does when the pupil answers: it opens the interface's link. */
    private static void link(WebView page, String url) {
        // Calls the WebViewClient that the player set on the page directly, so the URL reaches the
        // player's handler with no script running in the shadow WebView.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void theTemplateShowsTheLevelAndItsLinksHandItIn() {
        PlayThroughFragment2 player = openLevel();
        WebView page = player.getView().findViewById(R.id.hwv_play);
        // The player loads the template from a string with a base URL, so the test waits for the
        // shadow to record that loadDataWithBaseURL call.
        assertTrue(app.waitFor(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null));
        ShadowWebView.LoadDataWithBaseURL loaded = Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
        // With the asset folder as base, relative paths in the template resolve inside the bundled
        // assets; the data must hold the first question as JSON and start at index 0 with a
        // non-empty list.
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.contains("questions: [{\"rightAnswer\":\"3\",\"questionID\":\"q1\",\"question\":\"1+2=\"}"));
        assertTrue(loaded.data.contains("currentQuestionIndex: 0,") && !loaded.data.contains("questions: []"));

        // onReady comes first, then one index change per question: q1 answered 3 and right, q2
        // answered 6 and wrong; after the last one the player hands the level in.
        link(page, "hybrid://onReady");
        link(page, "hybrid://onIndexChange?index=0&questionID=q1&userAnswer=3&isRight=true");
        link(page, "hybrid://onIndexChange?index=1&questionID=q2&userAnswer=6&isRight=false");
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) != null));
        // One right answer out of two gives a right rate of 50, which the result page shows as the
        // plain number.
        assertEquals("50", Games.text(find(app.activity, ThroughResultFragment.class).getView(), R.id.through_result_rightrate));
    }
}
