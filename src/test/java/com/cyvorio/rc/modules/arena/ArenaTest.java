/*
 * Runs the arena screens end to end against the AppRun backend: free-practice levels, the PK list
 * built from stored scores, PK play with its points and power, the PK mode with cups, shields,
 * grades, rank and intro, and arena PKs with their gold box. Before opens the home, gives the
 * pupil 20 power, and seeds six grades and one book tree whose only playable level, a1, holds one
 * question. After restores the default time zone, which atNoon changes, then stops the app.
 * openPkList, openPkMode and winArenaPk are shared walks through the pages, and send posts a form
 * request straight to the backend with the pupil's token, to change server state behind the app's
 * back.
 */
package com.cyvorio.rc.modules.arena;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.util.AppUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeMissionFragment;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeResultFragment;
import com.cyvorio.rc.modules.arena.freepractice.PkListFragment;
import com.cyvorio.rc.modules.arena.freepractice.PkPlayFragment;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeSectionFragment;
import com.cyvorio.rc.modules.arena.freepractice.PlayThroughFragment;
import com.cyvorio.rc.modules.arena.freepractice.ThroughResultFragment;
import com.cyvorio.rc.base.bean.ArenaPkResultInfo;
import com.cyvorio.rc.base.bean.PkInfo;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The arena from the level-map home: free practice by grade and book, and the PK mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ArenaTest {
    private AppRun app;
    /**
     * Captured when the instance is built, before any test calls atNoon, so After can put the
     * original zone back.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 1);
        // 20 power, so the PK test can check that one PK leaves 15.
        app.pupil.power = 20;
        JSONArray grades = new JSONArray();
        for (String name : new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"}) {
            // levelName is what the PK mode and the intro show as the grade's title, for example
            // 一年级擂主 for the first grade.
            grades.put(new JSONObject().put("gradeName", name).put("levelName", name + "擂主").put("title", name));
        }
        app.backend.store().put("arenaGrades", grades);
        // The only playable level: id a1, with one question made from 2 and 3 that the tests
        // answer with 5.
        JSONObject level = new JSONObject().put("courseSectionID", "a1").put("sectionName", "第1关")
                .put("questions", new JSONArray().put(Games.question("aq1", 2, 3)));
        // Grade FirstGrade has two books under Stone: 上册, whose one lesson 数一数 holds level a1, and
        // an empty 下册; the section grid is expected to count one entry.
        app.backend.store().put("arena", new JSONArray().put(new JSONObject().put("grade", "FirstGrade").put("gradeName", "一年级")
                .put("Stone", new JSONArray()
                        .put(new JSONObject().put("courseSectionID", "up").put("sectionName", "上册").put("list", new JSONArray()
                                .put(new JSONObject().put("courseSectionID", "l1").put("sectionName", "数一数")
                                        .put("list", new JSONArray().put(level)))))
                        .put(new JSONObject().put("courseSectionID", "down").put("sectionName", "下册").put("list", new JSONArray())))));
    }

    @After
    public void stopTheBackend() {
        // Restored first, because atNoon changes the JVM-wide default and later tests would
        // otherwise read times in the shifted zone.
        java.util.TimeZone.setDefault(zone);
        app.stop();
    }

    private GridView missions() {
        // Looked up on every call, so the waitFor lambdas always see the fragment currently
        // attached.
        return find(app.activity, FreePracticeMissionFragment.class).getView().findViewById(R.id.mission_list_gridview);
    }

    @Test
    public void aFreePracticeLevelOfTheBookIsPlayedToItsResult() {
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeSectionFragment.class) != null
                && ((GridView) find(app.activity, FreePracticeSectionFragment.class).getView().findViewById(R.id.era_item_gridview)).getCount() == 1));
        GridView lessons = find(app.activity, FreePracticeSectionFragment.class).getView().findViewById(R.id.era_item_gridview);
        lessons.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeMissionFragment.class) != null && missions().getCount() == 1 + 1)); // and the box of the book
        // Row 0 is built from the adapter rather than taken from the grid's children, so it does
        // not depend on the grid having laid out.
        View row = missions().getAdapter().getView(0, null, missions());
        // With no score stored for a1, the button reads 闯关; openPkList expects 打擂 once a score
        // exists.
        assertEquals("闯关", text(row, R.id.mission_list_item_done_pk_btn));
        row.findViewById(R.id.mission_list_item_done_pk_btn).performClick();

        // Answers 5 to the single question, so the right rate is expected to be 100.0%.
        Games.answer(app, PlayThroughFragment.class, "5");
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) != null));
        View result = find(app.activity, ThroughResultFragment.class).getView();
        assertEquals("100.0%", text(result, R.id.through_result_rightrate_percent));
        assertEquals("继续闯关", text(result, R.id.through_continue));
    }

    /** A free-practice level is left by back once its exit prompt is confirmed. */
    @Test
    public void aFreePracticeLevelIsLeftByBackOnceConfirmed() {
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeSectionFragment.class) != null
                && ((GridView) find(app.activity, FreePracticeSectionFragment.class).getView().findViewById(R.id.era_item_gridview)).getCount() == 1));
        ((GridView) find(app.activity, FreePracticeSectionFragment.class).getView().findViewById(R.id.era_item_gridview)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeMissionFragment.class) != null && missions().getCount() == 1 + 1));
        missions().getAdapter().getView(0, null, missions()).findViewById(R.id.mission_list_item_done_pk_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, PlayThroughFragment.class) != null));

        // Back on the play page raises a CommonDialog; confirming it must remove both the play
        // page and the dialog and leave the mission list showing.
        find(app.activity, PlayThroughFragment.class).getView().findViewById(R.id.ib_play_through_back).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, CommonDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, CommonDialog.class).getView(), "确定"));
        assertTrue(app.waitFor(() -> find(app.activity, PlayThroughFragment.class) == null && find(app.activity, CommonDialog.class) == null));
        assertTrue(find(app.activity, FreePracticeMissionFragment.class) != null);
    }

    /** Puts the pupil in a class of the school 一小, adds to the plays given those of level a1: the pupil's (90%), then the rivals' (the first 100%, the others 79%, 78%, ...), and opens its PK list. */
    private void openPkList(String... rivals) throws Exception {
        // With the rivals 甲, 乙 and 丙, the ranking is 甲, then the pupil, then 乙 and 丙, so the pupil
        // is second and only 丙 falls below the podium.
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("schoolName", "一小"));
        app.pupil.classId = "c1";
        // list may already hold rows, as in the full-day test, so the new rows are appended and
        // the whole array is put back.
        JSONArray scores = app.backend.store().list("scores").put(new JSONObject().put("loginName", AppRun.PHONE).put("level", "a1").put("rate", 90).put("spendTime", 20));
        for (int i = 0; i < rivals.length; i++) {
            app.backend.store().addAccount("1390000000" + i, "x", rivals[i]);
            scores.put(new JSONObject().put("loginName", "1390000000" + i).put("level", "a1").put("rate", i == 0 ? 100 : 80 - i).put("spendTime", 20));
        }
        app.backend.store().put("scores", scores);
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeSectionFragment.class) != null
                && ((GridView) find(app.activity, FreePracticeSectionFragment.class).getView().findViewById(R.id.era_item_gridview)).getCount() == 1));
        ((GridView) find(app.activity, FreePracticeSectionFragment.class).getView().findViewById(R.id.era_item_gridview)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeMissionFragment.class) != null && missions().getCount() == 1 + 1));
        View row = missions().getAdapter().getView(0, null, missions());
        // A stored score for the level turns its button from 闯关 to 打擂.
        assertEquals("打擂", text(row, R.id.mission_list_item_done_pk_btn));
        row.findViewById(R.id.mission_list_item_done_pk_btn).performClick();
    }

    @Test
    public void thePkListOfAPassedLevelShowsItsPodiumAndRivals() throws Exception {
        openPkList("甲", "乙", "丙");
        // Waiting on the rank text 2名 makes sure the list has loaded the pupil's own rank before
        // the podium is read.
        assertTrue(app.waitFor(() -> find(app.activity, PkListFragment.class) != null
                && "2名".equals(text(find(app.activity, PkListFragment.class).getView(), R.id.rank_item_rank))));
        View list = find(app.activity, PkListFragment.class).getView();
        assertEquals("甲", text(list, R.id.tv_pk_head_gold_name));
        assertEquals("Pupil", text(list, R.id.tv_pk_head_silver_name));
        assertEquals("一小", text(list, R.id.tv_pk_head_silver_school));
        assertEquals("乙", text(list, R.id.tv_pk_head_copper_name));
        android.widget.ListView others = list.findViewById(R.id.pk_list);
        // The three podium places leave a single rival, 丙, for the list below.
        assertEquals(1, others.getCount());
        assertEquals("丙", text(others.getAdapter().getView(0, null, others), R.id.pk_list_item_username));
    }

    @Test
    public void aFreePracticePkIsPlayedAndItsResultKept() throws Exception {
        openPkList("甲", "乙", "丙");
        assertTrue(app.waitFor(() -> find(app.activity, PkListFragment.class) != null
                && ((android.widget.ListView) find(app.activity, PkListFragment.class).getView().findViewById(R.id.pk_list)).getCount() == 1));
        android.widget.ListView others = find(app.activity, PkListFragment.class).getView().findViewById(R.id.pk_list);
        others.getAdapter().getView(0, null, others).findViewById(R.id.pk_list_item_pk_btn).performClick(); // 挑战 丙

        // The right answer beats 丙.
        Games.answer(app, PkPlayFragment.class, "5");
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeResultFragment.class) != null));
        View result = find(app.activity, FreePracticeResultFragment.class).getView();
        assertEquals("100%", text(result, R.id.pk_result_myrate));
        assertEquals("丙", text(result, R.id.pk_result_othername));
        assertEquals("一小", text(result, R.id.pk_result_myaddress));
        assertEquals("继续挑战", text(result, R.id.pk_result_exit));
        // One point won, and power down from 20 to 15, so one PK costs 5 power.
        assertEquals(1, app.pupil.points);
        assertEquals(15, app.pupil.power);
        // the level's row counts the points won today
        assertTrue(app.waitFor(() -> "今日已得积分:1/100".equals(text(missions().getAdapter().getView(0, null, missions()), R.id.tv_mission_item_integral))));
    }

    @Test
    public void aPkWonOnALevelWhoseDayIsFullPaysNothing() throws Exception {
        JSONArray scores = new JSONArray();
        for (int i = 0; i < 28; i++) { // after 甲, before the pupil (30th): the first rival past the podium (4th) is worth 53 points
            app.backend.store().addAccount("137000000" + (10 + i), "x", "对手" + i);
            scores.put(new JSONObject().put("loginName", "137000000" + (10 + i)).put("level", "a1").put("rate", 100).put("spendTime", 30 + i));
        }
        app.backend.store().put("scores", scores);
        openPkList("甲");
        // Each round beats the same first rival: 53 and then 47 make 100, the daily cap, so the
        // third win pays nothing and its label is empty.
        for (String paid : new String[]{"积分+53", "积分+47", ""}) {
            assertTrue(app.waitFor(() -> find(app.activity, FreePracticeResultFragment.class) == null && find(app.activity, PkListFragment.class) != null
                    && ((android.widget.ListView) find(app.activity, PkListFragment.class).getView().findViewById(R.id.pk_list)).getCount() == 26));
            android.widget.ListView others = find(app.activity, PkListFragment.class).getView().findViewById(R.id.pk_list);
            View rival = others.getAdapter().getView(0, null, others);
            // Every round must find 对手2 first again before challenging.
            assertEquals("对手2", text(rival, R.id.pk_list_item_username));
            rival.findViewById(R.id.pk_list_item_pk_btn).performClick();
            Games.answer(app, PkPlayFragment.class, "5");
            assertTrue(app.waitFor(() -> find(app.activity, FreePracticeResultFragment.class) != null));
            View result = find(app.activity, FreePracticeResultFragment.class).getView();
            assertEquals("继续挑战", text(result, R.id.pk_result_exit));
            assertEquals(paid, text(result, R.id.tv_pk_result_integral));
            // Leaving the result returns to the PK list, which the next round's wait requires.
            result.findViewById(R.id.pk_result_exit).performClick();
        }
        // 53 + 47 = 100 points in all, matching the 积分已拿满 label on the level's row.
        assertEquals(100, app.pupil.points);
        assertTrue(app.waitFor(() -> find(app.activity, FreePracticeMissionFragment.class) != null
                && "积分已拿满".equals(text(missions().getAdapter().getView(0, null, missions()), R.id.tv_mission_item_integral))));
    }

    @Test
    public void aPkListOfALevelWithTwoPlayersSaysSoToThePupilNotFirst() throws Exception {
        // Only 甲 and the pupil have played a1, fewer than three, so the list shows the shortfall
        // message instead of a ranking.
        openPkList("甲");
        assertTrue(app.waitFor(() -> find(app.activity, PkListFragment.class) != null
                && Games.shows(find(app.activity, PkListFragment.class).getView(), "这一关打擂的小伙伴还不足3名")));
    }

    @Test
    public void thePkModeShowsThePupilsCupsAndArenaTitle() throws Exception {
        // arenaPlayers is keyed by login name; the pupil's cups and shields fill the cup and
        // diamond texts.
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42).put("shields", 3)));
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPagerFragment.class) != null));
        // The PK mode is a tab of the arena pager, so it is clicked only once the pager exists.
        app.click(R.id.main_tab_pk);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkModeFragment.class) != null
                && "42".equals(text(find(app.activity, ArenaPkModeFragment.class).getView(), R.id.pk_arena_cup_text))));
        View mode = find(app.activity, ArenaPkModeFragment.class).getView();
        assertEquals("3", text(mode, R.id.pk_arena_diamond_number));
        assertEquals("一年级擂主", text(mode, R.id.grade_text));
    }

    /** Opens the PK mode of the pupil with 42 cups, and clicks its view of id once its grades are there. */
    private void openPkMode(int id) {
        // Callers must seed 42 cups for the pupil first, or the wait below never succeeds.
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPagerFragment.class) != null));
        app.click(R.id.main_tab_pk);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkModeFragment.class) != null
                && "42".equals(text(find(app.activity, ArenaPkModeFragment.class).getView(), R.id.pk_arena_cup_text))));
        find(app.activity, ArenaPkModeFragment.class).getView().findViewById(id).performClick();
    }

    @Test
    public void theGradeSelectShowsEachGradesCups() throws Exception {
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42).put("shields", 3)));
        // Grade two, at index 1, gets 100 cups as a string, which its grid cell is expected to
        // show.
        app.backend.store().list("arenaGrades").getJSONObject(1).put("cups", "100");
        openPkMode(R.id.pk_arena_grade_rl);
        assertTrue(app.waitFor(() -> find(app.activity, GradeSelectFragment.class) != null));
        GridView grades = find(app.activity, GradeSelectFragment.class).getView().findViewById(R.id.grade_gridView);
        assertEquals(6, grades.getCount());
        assertEquals("100", text(grades.getAdapter().getView(1, null, grades), R.id.arena_grade_select_item_cups));
    }

    @Test
    public void theArenaRankOrdersTheClassmatesByCups() throws Exception {
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "一班"));
        app.pupil.classId = "c1";
        // addAccount returns the new account, so its classId can be set inline: 对手 is a classmate,
        // while 别班 is in c2.
        app.backend.store().addAccount("13900000009", "x", "对手").classId = "c1";
        app.backend.store().addAccount("13900000008", "x", "别班").classId = "c2";
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42))
                .put("13900000009", new JSONObject().put("cups", 50)).put("13900000008", new JSONObject().put("cups", 90)));
        openPkMode(R.id.pk_arena_avatar);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaRankPagerFragment.class) != null
                && "2".equals(text(find(app.activity, ArenaRankPagerFragment.class).getView(), R.id.rank))));
        View rank = find(app.activity, ArenaRankPagerFragment.class).getView();
        assertEquals("一年级同学榜", text(rank, R.id.pk_arena_grade_text));
        android.widget.ListView list = rank.findViewById(R.id.arena_rank_pager_item_lv);
        assertEquals(2, list.getCount());
        assertEquals("对手", text(list.getAdapter().getView(0, null, list), R.id.name));
    }

    @Test
    public void theArenaIntroListsTheTitlesWithThePupilsOneChosen() throws Exception {
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42)));
        openPkMode(R.id.pk_arena_grade_img);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaIntroFragment.class) != null
                && ((android.widget.ListView) find(app.activity, ArenaIntroFragment.class).getView().findViewById(R.id.arena_intro_lv)).getCount() == 6));
        android.widget.ListView list = find(app.activity, ArenaIntroFragment.class).getView().findViewById(R.id.arena_intro_lv);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("一年级擂主", text(first, R.id.arena_intro_title));
        // The title of the pupil's grade, the first, is marked as selected.
        assertTrue(first.findViewById(R.id.arena_intro_title).isSelected());
    }

    /** The arena opens from six to ten: the pupil plays at noon. */
    @Test
    public void aNewArenaPkEndsThePupilsUnfinishedOne() throws Exception {
        // Shifts the zone so the local clock reads about twelve, whatever the real time is.
        atNoon();
        app.backend.store().addAccount("13900000009", "x", "对手");
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42).put("shields", 3))
                .put("13900000009", new JSONObject().put("cups", 50).put("shields", 3).put("rate", 0).put("spendTime", 30)));
        app.backend.store().list("arenaGrades").getJSONObject(0).put("questions", new JSONArray().put(Games.question("pq1", 2, 2)));
        // Logs in afresh; the block grid of the home page returned here is clicked directly
        // further down.
        View home = app.logIn().getView();
        // a PK the pupil started earlier today and left
        PrefsUtils.putString("key_arena_today_is_first_play" + AppUtils.getUserName(), String.valueOf(System.currentTimeMillis()));
        // A search sent straight to the backend starts a PK whose homeworkId is kept, so it can be
        // compared with the one started later.
        String left = send("/arena/challenge/search", "grade=1").getJSONObject("data").getString("homeworkId");
        assertTrue(app.waitFor(() -> ((android.view.ViewGroup) home.findViewById(R.id.gl_blockade_grid)).getChildCount() > 0));
        ((android.view.ViewGroup) home.findViewById(R.id.gl_blockade_grid)).getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPagerFragment.class) != null));
        app.click(R.id.main_tab_pk);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkModeFragment.class) != null
                && "42".equals(text(find(app.activity, ArenaPkModeFragment.class).getView(), R.id.pk_arena_cup_text))));
        find(app.activity, ArenaPkModeFragment.class).getView().findViewById(R.id.pk_arena_defend_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ArenaBaseDialog.class) != null));
        // The dialog's text must match exactly, newline included.
        assertTrue(Games.shows(find(app.activity, ArenaBaseDialog.class).getView(), "还有未结束的对战记录，是否结束\n本次对战并开始新的对战"));
        assertTrue(Games.clickText(find(app.activity, ArenaBaseDialog.class).getView(), "开始对战"));
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkFragment.class) != null));
        PkInfo pk = (PkInfo) find(app.activity, ArenaPkFragment.class).getArguments().getSerializable("bundle_args_challenge_info");
        // The new PK must carry a non-empty homeworkId other than the one left, so a new challenge
        // was started rather than the old one resumed.
        assertTrue(!pk.homeworkId.isEmpty() && !left.equals(pk.homeworkId));
    }

    /** A request of the pupil's, sent to the stand-in as the app sends it. */
    private JSONObject send(String path, String form) throws Exception {
        // The token goes in the query string and the form in the body; setDoOutput makes
        // HttpURLConnection send the request as a POST.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(app.backend.url() + path
                + "?token=" + app.pupil.token).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next return the whole body as one token; an empty body would
            // make it throw NoSuchElementException.
            return new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static void atNoon() {
        // The offset is 12 minus the current UTC hour, clamped to the legal range of -12 to +14;
        // at 03:xx UTC it gives GMT+09:00 and at 20:xx UTC it gives GMT-08:00, both putting the
        // local clock at 12:xx, and %+03d writes +09 or -08.
        int hour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.max(-12, Math.min(14, 12 - hour)))));
    }

    @Test
    public void withNoShieldLeftNoArenaPkStarts() throws Exception {
        atNoon();
        // Zero shields: the diamond count reads 0, and the defend tap must not start a search.
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42).put("shields", 0)));
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPagerFragment.class) != null));
        app.click(R.id.main_tab_pk);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkModeFragment.class) != null
                && "0".equals(text(find(app.activity, ArenaPkModeFragment.class).getView(), R.id.pk_arena_diamond_number))));
        find(app.activity, ArenaPkModeFragment.class).getView().findViewById(R.id.pk_arena_defend_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ArenaBaseDialog.class) != null));
        // Waits 500 so that a search, had one started, would have reached the backend, which is
        // then checked for none.
        app.settle(500);
        assertEquals(null, find(app.activity, SearchPkOpponentFragment.class));
        assertEquals(0, app.backend.asked("/arena/challenge/search"));
    }

    @Test
    public void anArenaPkIsMatchedPlayedAndItsWinAddsCupsAndAGoldBoxOfCoins() throws Exception {
        View result = winArenaPk();
        result.findViewById(R.id.gold_box_closed).performClick();
        // The reward label changes once the server answers; the 15 comes from the grade's
        // boxCoins.
        assertTrue(app.waitFor(() -> "金币+15".equals(text(result, R.id.gold_box_reward_txt))));
        assertEquals(15, app.pupil.coins);
    }

    /** The win's gold box, opened meanwhile from the pupil's other device: the server's refusal is told. */
    @Test
    public void aGoldBoxOpenedElsewhereIsRefusedWithTheServersReason() throws Exception {
        View result = winArenaPk();
        // prizeBox is the box id taken from the result page's arguments; opening it first through
        // send leaves the app's own tap to be refused.
        int box = ((ArenaPkResultInfo) find(app.activity, PkResultFragment.class).getArguments().getSerializable("arena_pk_result")).prizeBox;
        assertEquals(15, send("/arena/challenge/box-receive", "box-id=" + box).getJSONObject("data").getInt("addCoin"));
        result.findViewById(R.id.gold_box_closed).performClick();
        // The toast shows the backend's message as it stands.
        assertTrue(app.waitFor(() -> "no such box".equals(ShadowToast.getTextOfLatestToast())));
        // Coins stay at 15, since only the first opening pays.
        assertEquals(15, app.pupil.coins);
    }

    /** Wins an arena PK at noon, as a member, whose gold box holds 15 coins: the result page, its box on show. */
    private View winArenaPk() throws Exception {
        atNoon();
        app.backend.store().addAccount("13900000009", "x", "对手");
        app.backend.store().put("arenaPlayers", new JSONObject().put(AppRun.PHONE, new JSONObject().put("cups", 42).put("shields", 3).put("vip", 1))
                .put("13900000009", new JSONObject().put("cups", 50).put("shields", 3).put("rate", 0).put("spendTime", 30)));
        // The first grade's single PK question is pq1; boxCoins 15 sets the coins in the win's
        // box.
        app.backend.store().list("arenaGrades").getJSONObject(0).put("questions", new JSONArray().put(Games.question("pq1", 2, 2)))
                .put("boxCoins", 15);
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPagerFragment.class) != null));
        app.click(R.id.main_tab_pk);
        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkModeFragment.class) != null
                && "42".equals(text(find(app.activity, ArenaPkModeFragment.class).getView(), R.id.pk_arena_cup_text))));
        find(app.activity, ArenaPkModeFragment.class).getView().findViewById(R.id.pk_arena_defend_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ArenaBaseDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, ArenaBaseDialog.class).getView(), "开始对战")); // a loss costs a shield

        assertTrue(app.waitFor(() -> find(app.activity, ArenaPkFragment.class) != null));
        ArenaPkFragment pk = find(app.activity, ArenaPkFragment.class);
        assertEquals("对手", ((PkInfo) pk.getArguments().getSerializable("bundle_args_challenge_info")).opponent.name);
        // Waits 700 so the PK page has started before the answer is fed in.
        app.settle(700);
        java.util.Hashtable<String, String> params = new java.util.Hashtable<>();
        params.put("index", "0");
        params.put("questionID", "pq1");
        params.put("userAnswer", "4");
        params.put("isRight", "true");
        // Calls the page's method handler directly with onIndexChange and string parameters,
        // namely question 0, pq1, answer 4 and right; with one question this ends the PK.
        pk.onCallMethodImpl("onIndexChange", params);
        assertTrue(app.waitFor(() -> find(app.activity, PkResultFragment.class) != null));
        // A win adds 10 cups.
        assertEquals("+10", text(find(app.activity, PkResultFragment.class).getView(), R.id.add_cup));
        View result = find(app.activity, PkResultFragment.class).getView(); // the win's gold box
        // The box shows only after the result page does, so it is waited for before returning.
        assertTrue(app.waitFor(() -> result.findViewById(R.id.gold_box_closed).getVisibility() == View.VISIBLE));
        return result;
    }
}
