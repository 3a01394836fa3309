/*
 * Seeds two classes in two schools and three pupils with points: the app's pupil with 75 and Ann
 * with 120 in c1, and Bob with 300 in c2. It then opens the rankings from the home and reads
 * ranks, scores and member badges out of NewRankFragment's child pages. list(page) finds a page by
 * its index among the child fragments, so each test first clicks that page's tab and then waits
 * for its adapter to reach the expected count. Several tests lay a list out in a small window and
 * scroll it so that row views get reused. They check that a reused row does not keep the badge or
 * school of the pupil who had it before.
 */
package com.cyvorio.rc.modules.blockade.rank;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import backend.Store;

/** The rankings from the level-map home: ranks computed from the pupils' stored points. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RankTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Store store = app.backend.store();
        store.addClass(new JSONObject().put("classId", "c1").put("className", "一班").put("schoolName", "一小"));
        store.addClass(new JSONObject().put("classId", "c2").put("className", "二班").put("schoolName", "二小"));
        // The pupil's class and points are set after Games.home so that they apply to the account
        // the app logs in with.
        app.pupil.classId = "c1";
        app.pupil.points = 75;
        // Phone numbers are the login names; each extra pupil needs a distinct one.
        Store.Account ann = store.addAccount("13900000001", "x", "Ann");
        ann.classId = "c1";
        ann.points = 120;
        Store.Account bob = store.addAccount("13900000002", "x", "Bob");
        bob.classId = "c2";
        bob.points = 300;
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /**
     * A page exists only once its tab has been shown, so callers wait on this lookup. Index 2 is
     * reached through rank_title_total, 3 through country_rank, and 0 is the page shown first.
     */
    private ListView list(int page) {
        Fragment ranks = find(app.activity, NewRankFragment.class).getChildFragmentManager().getFragments().get(page);
        return ranks.getView().findViewById(R.id.rank_item_list);
    }

    @Test
    public void ranksAreComputedFromTheStoredPoints() {
        View home = app.logIn().getView();
        home.findViewById(R.id.blockade_rank_text).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, NewRankFragment.class) != null));
        app.click(R.id.rank_title_total);
        // Each count is one header row plus the ranked pupils. In c1 that is Ann (120) and the
        // pupil (75), so the pupil is second.
        assertTrue(app.waitFor(() -> list(2).getAdapter().getCount() == 1 + 2));
        assertEquals("第2名", text(list(2), R.id.rank_item_rank));
        assertEquals("75", text(list(2), R.id.rank_item_score));

        app.click(R.id.country_rank);
        // Across the country Bob (300) and Ann (120) come first, which puts the pupil third of
        // three.
        assertTrue(app.waitFor(() -> list(3).getAdapter().getCount() == 1 + 3));
        assertEquals("第3名", text(list(3), R.id.rank_item_rank));
    }

    @Test
    public void theMonthRankOfTheSchoolCountsThisMonthsPoints() {
        View home = app.logIn().getView();
        home.findViewById(R.id.blockade_rank_text).performClick();
        // The adapter may still be null when the page first appears, so the wait checks for it
        // before counting.
        assertTrue(app.waitFor(() -> find(app.activity, NewRankFragment.class) != null && list(0).getAdapter() != null
                && list(0).getAdapter().getCount() == 1 + 2));
        // The pupil's 75 stored points do not count on this page, so the score reads 0.
        assertEquals("0", text(list(0), R.id.rank_item_score));
    }

    @Test
    public void aMemberIsANormalMemberOnTheLevelMapAndCarriesTheBadgeOnTheRanks() throws Exception {
        // The pupil's phone is on the members list, and the loaded setting gives vipType "3".
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        app.backend.store().load(new JSONObject().put("config", new JSONObject().put("setting", new JSONArray() // a data file sets no vipType
                .put(new JSONObject().put("key", "vipType").put("value", "3")))));
        View home = app.logIn().getView();
        TextView name = home.findViewById(R.id.blockade_username);
        int normal = home.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline);
        // On the level map the member's name keeps the normal colour.
        assertTrue(app.waitFor(() -> name.getCurrentTextColor() == normal));
        home.findViewById(R.id.blockade_rank_text).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, NewRankFragment.class) != null));
        app.click(R.id.rank_title_total);
        assertTrue(app.waitFor(() -> list(2).getAdapter().getCount() == 1 + 2));
        View header = find(app.activity, NewRankFragment.class).getChildFragmentManager().getFragments().get(2).getView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.rank_item_is_vip).getVisibility());
        ListView rows = list(2);
        // Measuring and laying the list out creates its child views. Child 0 is the header, 1 is
        // Ann and 2 is the pupil.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.rank_list_item_isvip).getVisibility()); // Ann
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.rank_list_item_isvip).getVisibility());
    }

    @Test
    public void aNormalMemberScrolledIntoTheRowOfASuperMemberCarriesTheNormalBadge() throws Exception {
        // With Cid at 100 points, the c1 order is Ann (120), Cid (100), then the pupil (75):
        // positions 1, 2 and 3 after the header.
        Store.Account cid = app.backend.store().addAccount("13900000003", "x", "Cid");
        cid.classId = "c1";
        cid.points = 100;
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE).put("13900000001"));
        // Ann is both a member and a super member; the pupil is only a member.
        app.backend.store().put("superMembers", new JSONArray().put("13900000001")); // Ann
        View home = app.logIn().getView();
        home.findViewById(R.id.blockade_rank_text).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, NewRankFragment.class) != null));
        app.click(R.id.rank_title_total);
        assertTrue(app.waitFor(() -> list(2).getAdapter().getCount() == 1 + 3));
        // a window of 20 px moved down the list: Ann's row leaves it before the pupil's comes in, which takes its view
        ListView rows = list(2);
        rows.measure(0, 0);
        // A 20 px high window shows only a sliver of the list, and each loop step scrolls it by 10
        // px. Rows leave at the top and their views are reused for rows coming in at the bottom.
        rows.layout(0, 0, 480, 20);
        View annsRow = null;
        while (rows.getLastVisiblePosition() < 3) { // the header, Ann, Cid, the pupil
            // While Ann's row is at the top of the window, its view is kept and its badge is
            // checked to be the super one.
            if (rows.getFirstVisiblePosition() == 1) {
                annsRow = rows.getChildAt(0);
                assertEquals(R.drawable.super_vip_img, Shadows.shadowOf(annsRow.findViewById(R.id.rank_list_item_isvip).getBackground()).getCreatedFromResId());
            }
            rows.scrollListBy(10);
        }
        View pupilsRow = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Pupil", text(pupilsRow, R.id.rank_list_item_username));
        // The same view object proves that the pupil's row reuses Ann's. The next check then shows
        // that binding replaced the super badge with the normal one.
        assertSame(annsRow, pupilsRow);
        assertEquals(R.drawable.is_vip_img, Shadows.shadowOf(pupilsRow.findViewById(R.id.rank_list_item_isvip).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aPupilWithoutASchoolScrolledIntoTheRowOfAnotherShowsNoSchool() throws Exception {
        // Dan's 10 points put him last in the country list: Bob, Ann, the pupil, Dan, plus the
        // header, which is the 1 + 4 waited for.
        app.backend.store().addAccount("13900000003", "x", "Dan").points = 10; // in no class: no school
        View home = app.logIn().getView();
        home.findViewById(R.id.blockade_rank_text).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, NewRankFragment.class) != null));
        app.click(R.id.rank_title_total);
        app.click(R.id.country_rank);
        assertTrue(app.waitFor(() -> list(3).getAdapter().getCount() == 1 + 4));
        // a window of 20 px moved down the list: Dan's row takes the view of a row that has left it
        ListView rows = list(3);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 20);
        // Scrolling stops once Dan's position, 4, is visible, by which point earlier rows have
        // given up their views.
        while (rows.getLastVisiblePosition() < 4) { // the header, Bob, Ann, the pupil, Dan
            rows.scrollListBy(10);
        }
        View dansRow = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Dan", text(dansRow, R.id.rank_list_item_username));
        // The empty text shows that the school of the row whose view Dan took was cleared and not
        // left in place.
        assertEquals("", text(dansRow, R.id.rank_list_item_school));
    }
}
