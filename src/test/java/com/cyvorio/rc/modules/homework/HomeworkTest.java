/*
 * Runs the homework tab end to end under Robolectric against app.backend, whose Store holds
 * homework, hand-ins, accounts and parent awards as JSON. Each test starts from inClass, fills the
 * store with the homework, choice, stepByStep and trueFalse builders or records earlier hand-ins
 * with handedIn, then logs in through openTab and moves between pages by clicks, waiting with
 * settle or waitFor. Views are read back with the recursive helpers texts, withText, listOf and
 * rows, which other test classes also call. Checks cover both what the screens show and what the
 * store recorded; stop ends the AppRun after every test.
 */
package com.cyvorio.rc.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.graded.GradedHomeTest;
import com.cyvorio.rc.modules.homework.dialog.GoldCoinRewardDialog;
import com.cyvorio.rc.modules.homework.dialog.IntegralLimitDialog;
import com.cyvorio.rc.modules.homework.dialog.IntegralRewardDialog;
import com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ScoreInfoBar;
import com.solsabex.framework.app.fragment.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

/**
 * The homework tab from the start: the homework that the pupil's class teacher assigned, done in
 * the player and handed in, then shown done with its rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeworkTest {

    /**
     * Replaced before each test by start and stopped after it by stop.
     */
    private AppRun app;

    /**
     * JUnit gives each test a new folder and deletes it afterwards; it holds the files that the
     * listening test serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() throws IOException, JSONException {
        app = inClass();
    }

    /** The stand-in with the pupil in class c1, "Class 1" of Ms Li. */
    public static AppRun inClass() throws IOException, JSONException {
        // The class is added and the pupil's classId set before anyone logs in; the returned
        // AppRun is not yet logged in, which openTab or app.logIn does.
        AppRun app = new AppRun();
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "Class 1").put("teacherName", "Ms Li"));
        app.pupil.classId = "c1";
        return app;
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Builds an unlimited homework (endTime -1) of class c1, subject 1, type 0, published now in
     * seconds and worth 5 coins; the 5 coins asserted after a hand-in come from here. Questions
     * keep their argument order in the JSON array, and tests override fields with put, e.g.
     * endTime or subject.
     */
    public static JSONObject homework(String id, String name, JSONObject... questions) throws JSONException {
        return new JSONObject().put("homeworkId", id).put("classId", "c1").put("homeworkType", 0).put("subject", 1)
                .put("sectionName", name).put("pubTime", System.currentTimeMillis() / 1000).put("endTime", -1)
                .put("coins", 5).put("showHomeworkRank", 1).put("questions", new JSONArray(questions));
    }

    public static JSONObject choice(String id, String right) throws JSONException {
        // rightAnswer and questionItem are JSON strings, not nested objects; choices are A and B,
        // and homeworkType "Unit 1" is the unit label the overviews group by, which tests override
        // for a second unit.
        return new JSONObject().put("questionID", id).put("questionType", 1).put("question", "1+1=?")
                .put("homeworkType", "Unit 1")
                .put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"" + right + "\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"1\"},{\"code\":\"B\",\"item\":\"2\"}]");
    }

    /** A step-by-step question (kind 10) of one right step, "Add". */
    public static JSONObject stepByStep(String id) throws JSONException {
        // The single step is marked right and is the last of its stage, and its route count and
        // stage list both give one entry, "Add", which the answers page is expected to show.
        JSONObject step = new JSONObject().put("questionId", "s1").put("questionNo", 1).put("stage", 1).put("questionType", 2)
                .put("question", "2+3=?").put("isRight", "Y").put("isEnd", 1).put("answerMap", new JSONObject().put("singleAnswer", 0));
        return new JSONObject().put("questionID", id).put("questionType", 10).put("question", "Tom has 2 apples and gets 3.")
                .put("sectionName", "Word problems").put("routeCnt", 1).put("headQuestionNo", 1)
                .put("stageInfo", new JSONArray().put("Add")).put("stepQuestionList", new JSONArray().put(step));
    }

    /** A true/false question (kind 5); right: "1" true, "0" false. */
    public static JSONObject trueFalse(String id, String right) throws JSONException {
        return new JSONObject().put("questionID", id).put("questionType", 5).put("question", "3+3=6")
                .put("sectionName", "True or false").put("rightAnswer", right);
    }

    /**
     * Same as texts(view, true): only views actually shown count.
     */
    public static List<String> texts(View view) {
        return texts(view, true);
    }

    /** The texts of a view's visible text views; attached: only those shown on screen. */
    public static List<String> texts(View view, boolean attached) {
        List<String> found = new ArrayList<>();
        // With attached set, isShown requires the view and all its ancestors to be visible and in
        // a window; otherwise only the view's own visibility counts, which suits rows built by
        // getView without a parent. A hidden view skips its whole subtree, and results come
        // depth-first, parent before children, which the tests' subList indexes rely on.
        if (attached ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), attached));
            }
        }
        return found;
    }

    /**
     * Returns the first shown TextView, depth-first, whose text equals the given one exactly, or
     * null, in which case a caller's performClick would throw a NullPointerException.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the view itself if it is a ListView; the loop condition checks
     * for a ViewGroup on each pass, so any other view ends the search at once, and null means no
     * list was found.
     */
    public static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private HomeworkFragment openTab() {
        return openTab(app);
    }

    /** Logs in and opens the homework tab. */
    public static HomeworkFragment openTab(AppRun app) {
        // The homework fragment is found by type among the main fragment's child fragments after a
        // 1500 ms settle; null if it is not there.
        MainFragment main = (MainFragment) app.logIn();
        main.getView().findViewById(R.id.main_tab_homework).performClick();
        app.settle(1500);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeworkFragment) {
                return (HomeworkFragment) f;
            }
        }
        return null;
    }

    /** Starts the homework from its detail page, answers B and hands it in. */
    private void handInB() {
        // Waits 2000 ms for the player, then clicks the parent of the text "B", the choice's row
        // rather than its label, and submits with the 完成提交 button without waiting afterwards.
        app.click(R.id.tv_goto_homework);
        app.settle(2000);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
    }

    private void back() {
        // Sends only a key-down back event to the activity, then settles 500 ms.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle(500);
    }

    /** Clicks the list's row (headers not counted). */
    public static void clickRow(ListView list, int row) {
        // row counts from the first data row: position adds the header count, and the clicked view
        // is built fresh by the adapter, with the position passed as the id as well.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aHomeworkIsListedDoneAndHandedIn() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Undone maths", choice("q1", "B"))));
        Store.Account mate = app.backend.store().addAccount("13900000000", "x", "Mate");
        mate.classId = "c1";
        // Mate, in the same class, has already handed in h1 with q1 wrong, so the rank shows one
        // of two classmates done.
        handedIn(app.backend.store(), mate, "h1", 0, 30, "q1", "A", false);
        HomeworkFragment tab = openTab();
        assertTrue(texts(tab.getView()).containsAll(List.of("Undone maths", "解答", "Ms Li布置")));

        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkDetailUndoneFragment);
        // the class's rank so far
        ListView ranks = listOf(app.top().getView());
        // Ranks rows are read from every adapter position, headers included, each built fresh.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ranks.getCount(); i++) {
            rows.addAll(texts(ranks.getAdapter().getView(i, null, ranks), false));
        }
        assertTrue(rows.toString(), rows.containsAll(List.of("1 位小伙伴已完成", "共 2 位小伙伴", "Mate")));
        handInB();
        // B is the right answer of q1, so the recorded rate is 100 and the homework's 5 coins
        // reach the pupil.
        app.waitFor(() -> app.top() instanceof GoldCoinRewardDialog);

        assertEquals(100, app.backend.store().recorded("handIn", app.pupil, "h1").getInt("rightRate"));
        assertEquals(5, app.pupil.coins);
        assertTrue(texts(app.top().getView()).contains("+5"));
        List<String> shown = new ArrayList<>();
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            // Only overview fragments among the activity's fragments contribute texts; the others
            // add an empty list.
            shown.addAll(f instanceof HomeworkNewOverviewFragment ? texts(f.getView()) : List.of());
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("第1名", "满分，你真棒！", "+1")));
        // The tab's row takes the new rate later than the dialog, so the wait's result is
        // asserted.
        assertTrue(app.waitFor(() -> texts(tab.getView()).contains("100")));
    }

    /** A hand-in as the stand-in keeps it: answers by question id, right or not. */
    public static void handedIn(Store store, Store.Account account, String id, int rate, long spendTime, Object... answers)
            throws JSONException {
        // answers come in triples of question id, choice and right flag: "q1", "B", true, "q2",
        // "B", false gives two entries and right = 1. A length not a multiple of three throws
        // ArrayIndexOutOfBoundsException, and a non-Boolean third item throws ClassCastException.
        JSONObject given = new JSONObject();
        int right = 0;
        for (int i = 0; i < answers.length; i += 3) {
            given.put((String) answers[i], new JSONObject().put("answer", "[{\"blank_id\":\"1\",\"choice\":\"" + answers[i + 1] + "\"}]")
                    .put("isRight", answers[i + 2]));
            right += (Boolean) answers[i + 2] ? 1 : 0;
        }
        // addIntegral equals the number of right answers, coins are 0 and onTime is 1; time is in
        // seconds, as the homework builder's times are.
        store.record("handIn", account, id, new JSONObject().put("rightRate", rate).put("rightQuestionNum", right)
                .put("spendTime", spendTime).put("addIntegral", right).put("coins", 0).put("onTime", 1).put("answers", given)
                .put("time", System.currentTimeMillis() / 1000));
    }

    @Test
    public void aDoneHomeworksResultsRankAnswersAndRevision() throws JSONException {
        Store store = app.backend.store();
        store.put("homework", new JSONArray().put(homework("h1", "Done maths", choice("q1", "B"), choice("q2", "A"))));
        Store.Account mate = store.addAccount("13900000000", "x", "Mate");
        mate.classId = "c1";
        // Mate scores 100 in 30 s, the pupil 50 in 40 s with q2 wrong: the pupil ranks second,
        // took 40 seconds, and has one wrong question left to revise.
        handedIn(store, mate, "h1", 100, 30, "q1", "B", true, "q2", "A", true);
        handedIn(store, app.pupil, "h1", 50, 40, "q1", "B", true, "q2", "B", false);
        HomeworkFragment tab = openTab();
        assertTrue(texts(tab.getView()).contains("50"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(texts(app.top().getView()).containsAll(List.of("第2名", "40秒", "2道", "1 道错题可订正")));

        app.click(R.id.homework_detail_rank);
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkRankFragment);
        // The first seven texts, depth-first, are the rank page's title, the pupil's own row and
        // the top of the list.
        assertEquals(List.of("作业排行", "Pupil", "第2名", "50%正确", "用时：00:40", "1", "Mate"),
                texts(app.top().getView()).subList(0, 7));
        back();

        // the answers asked on the first answer's page, whose list is laid out by then
        ListView overview = listOf(app.top().getView());
        // Builds adapter position 1 fresh and clicks its answer icon to open the answers page.
        overview.getAdapter().getView(1, null, overview).findViewById(R.id.answer_icon_iv).performClick();
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkDetailFragment);
        app.click(R.id.tv_hw_detail_ignore);
        app.settle(1000);
        // Clicking tv_hw_detail_ignore is expected to record shownAnswers for the pupil and h1 in
        // the store.
        assertNotNull(store.recorded("shownAnswers", app.pupil, "h1"));
        assertTrue(rows(listOf(app.top().getView())).contains("1 / 2 道正确"));

        // The redo offers only the wrong q2, whose choices A and B are texts 3 and 4; A is its
        // right answer, so the new hand-in marks q2 revised.
        app.click(R.id.tv_hw_detail_redo);
        app.settle(2000);
        assertEquals(List.of("A", "B"), texts(app.top().getView()).subList(3, 5));
        ((View) withText(app.top().getView(), "A").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        app.settle(1500);
        assertTrue(store.recorded("handIn", app.pupil, "h1").getJSONObject("answers").getJSONObject("q2").getBoolean("revised"));
        back();
        // After the revision and back, the count of questions left to revise is gone from the
        // overview.
        assertFalse(texts(app.top().getView()).contains("1 道错题可订正"));
    }

    @Test
    public void aGroupsHomeworkIsListedInItsFolderAndStarted() throws JSONException {
        // The group record has type 1 and its own id as groupClassId; h2 joins it through
        // groupClassId "g1", so the tab shows 0 of 1 done.
        JSONObject group = new JSONObject().put("homeworkId", "g1").put("groupClassId", "g1").put("classId", "c1")
                .put("homeworkType", 1).put("sectionName", "Week 1").put("pubTime", System.currentTimeMillis() / 1000);
        app.backend.store().put("homework", new JSONArray().put(group)
                .put(homework("h2", "In the group", choice("q1", "B")).put("groupClassId", "g1")));
        HomeworkFragment tab = openTab();
        assertTrue(texts(tab.getView()).containsAll(List.of("Week 1", "0", "/1", "1份待解答")));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkListFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Class 1", "In the group", "解答")));
        app.click(R.id.homework_list_item_do);
        app.settle(2000);
        assertTrue(app.top() instanceof MainPlayFragment);
        assertEquals(List.of("A", "B", "完成提交"), texts(app.top().getView()).subList(3, 6));
    }

    @Test
    public void aHolidaysDayStartsItsHomework() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // A type-4 holiday folder: Day 1 (h3) was published a day ago and is already handed in,
        // Day 2 (h4) a minute ago, so 1 of 2 is done and Day 2 is today's homework; starting opens
        // the player with h4's id.
        JSONObject holiday = new JSONObject().put("homeworkId", "v1").put("groupClassId", "v1").put("classId", "c1")
                .put("homeworkType", 4).put("sectionName", "Winter").put("pubTime", now);
        app.backend.store().put("homework", new JSONArray().put(holiday)
                .put(homework("h3", "Day 1", choice("q1", "B")).put("groupClassId", "v1").put("pubTime", now - 86400))
                .put(homework("h4", "Day 2", choice("q1", "B")).put("groupClassId", "v1").put("pubTime", now - 60)));
        handedIn(app.backend.store(), app.pupil, "h3", 100, 10, "q1", "B", true);
        HomeworkFragment tab = openTab();
        assertTrue(texts(tab.getView()).contains("Winter"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof HolidayHomeworkFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("已完成作业 1/2", "今日", "开始作答", "本次作业：Day 2")));
        app.click(R.id.id_start_homework);
        app.settle(2000);
        assertTrue(app.top() instanceof MainPlayFragment);
        assertEquals("h4", app.top().getArguments().getString("bundle_args_homeworkId"));
    }

    @Test
    public void aHomeworkPastItsEndIsHandedInLateWithoutItsCoins() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // Published two hours ago with an end an hour ago: the hand-in is recorded with onTime 0,
        // no coins, and one point for its one right answer.
        app.backend.store().put("homework", new JSONArray().put(homework("h5", "Late maths", choice("q1", "B"))
                .put("pubTime", now - 7200).put("endTime", now - 3600)));
        HomeworkFragment tab = openTab();
        assertTrue(texts(tab.getView()).contains("补交"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        handInB();
        app.settle(2500);
        JSONObject late = app.backend.store().recorded("handIn", app.pupil, "h5");
        assertEquals(0, late.getInt("onTime"));
        assertEquals(0, app.pupil.coins);
        assertEquals(1, app.pupil.points);
        // no coins: the points are told, not "+0" coins
        assertTrue(app.top() instanceof IntegralRewardDialog);
    }

    /** The day's points limit reached by an earlier hand-in: the next adds no points and tells of the limit. */
    @Test
    public void aHandInPastTheDaysPointsLimitAddsNoPoints() throws JSONException {
        // limitIntegral 1 with an earlier recorded hand-in of one right answer (addIntegral 1, for
        // h0, which exists only as a record) means the day's limit is reached: the new hand-in
        // adds no points yet still gives the 5 coins.
        app.backend.store().put("homework", new JSONArray().put(homework("h10", "Limited maths", choice("q1", "B"))
                .put("limitIntegral", 1)));
        handedIn(app.backend.store(), app.pupil, "h0", 100, 10, "q0", "B", true);
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        handInB();
        assertTrue(app.waitFor(() -> app.top() instanceof IntegralLimitDialog));
        assertEquals(0, app.pupil.points);
        assertEquals(5, app.pupil.coins);
    }

    /** A hand-in that the stand-in refuses (handed in meanwhile elsewhere) offers a retry and keeps the first. */
    @Test
    public void aHandInRefusedOffersARetryAndKeepsTheFirst() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h6", "Twice maths", choice("q1", "B"))));
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        app.click(R.id.tv_goto_homework);
        app.settle(2000);
        // The pupil's hand-in is recorded after the player opened, so the player's own hand-in is
        // refused; the first record's rate 0 stays and no coins are added.
        handedIn(app.backend.store(), app.pupil, "h6", 0, 10, "q1", "A", false);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("答题结果提交失败，请重试！")));
        assertEquals(0, app.backend.store().recorded("handIn", app.pupil, "h6").getInt("rightRate"));
        assertEquals(0, app.pupil.coins);
    }

    /** The parent award entry of the list: the medal while cards wait, the prize once they are received. */
    @Test
    public void theParentAwardEntryShowsItsMedalWhileCardsWaitAndItsPrizeOnceReceived() throws Exception {
        // One parent award for the logged-in phone, worth 5 points, waits to be received.
        app.backend.store().put("parentAwards", new JSONArray()
                .put(new JSONObject().put("loginName", AppRun.PHONE).put("subject", 0).put("cardType", 1).put("integral", 5)));
        HomeworkFragment tab = openTab();
        // Reads the private field parentRewardButton by reflection, so renaming that field breaks
        // this test.
        Field field = HomeworkFragment.class.getDeclaredField("parentRewardButton");
        field.setAccessible(true);
        View entry = (View) field.get(tab);
        assertTrue(entry.isShown());
        // The shadow tells which drawable resource the background came from: the medal animation
        // while a card waits.
        assertEquals(R.drawable.animation_madal_list, Shadows.shadowOf(entry.getBackground()).getCreatedFromResId());

        // Opens the award page and clicks the parent of the unreceived card's image; receiving
        // adds the 5 points and swaps the entry's background to the prize.
        entry.performClick();
        app.settle(1500);
        ((View) app.top().getView().findViewById(R.id.unreward_item_img).getParent()).performClick();
        assertTrue(app.waitFor(() -> app.pupil.points == 5));
        assertTrue(app.waitFor(() -> Shadows.shadowOf(entry.getBackground()).getCreatedFromResId() == R.drawable.parent_prize));
    }

    /** An English homework's overview after its hand-in lists its questions under their units; its answers page lists them. */
    @Test
    public void anEnglishHomeworksOverviewListsItsUnits() throws JSONException {
        // subject 2 with q1 in Unit 1 and q2 overridden to Unit 2; q1 right and q2 wrong.
        app.backend.store().put("homework", new JSONArray().put(homework("h7", "English", choice("q1", "B"),
                choice("q2", "A").put("homeworkType", "Unit 2")).put("subject", 2)));
        handedIn(app.backend.store(), app.pupil, "h7", 50, 20, "q1", "B", true, "q2", "B", false);
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof HomeworkNewOverviewFragment);
        assertTrue(texts(app.top().getView()).contains("2道"));
        // a group a unit, each with its rate
        List<String> rows = rows(listOf(app.top().getView()));
        // Each unit holds one question, so its row reads "/ 1 道正确" once per unit: two in all.
        assertEquals(rows.toString(), 2, java.util.Collections.frequency(rows, "/ 1 道正确"));
        // the answers page lists them too
        app.click(R.id.tv_hw_detail_ignore);
        app.settle(1500);
        assertTrue(app.top() instanceof HomeworkDetailFragment);
        rows = rows(listOf(app.top().getView()));
        assertTrue(rows.toString(), rows.containsAll(List.of("Unit 1", "1 / 1 道正确", "Unit 2", "0 / 1 道正确")));
    }

    /**
     * A step-by-step, a true/false and an English spoken question, all right: listed in the overview and the answers
     * page, which shows the steps and the text to recite and offers no redo.
     */
    @Test
    public void aHomeworksStepByStepTrueFalseAndSpokenQuestionsAreListedWithTheirAnswers() throws JSONException {
        // Types 10, 5 and 20, one per unit and all handed in right, so the overview shows "/ 1
        // 道正确" three times; empty choices stand for answers these types do not take as a choice.
        JSONObject steps = stepByStep("q1").put("homeworkType", "Unit 1");
        JSONObject judge = trueFalse("q2", "1").put("homeworkType", "Unit 2");
        JSONObject spoken = new JSONObject().put("questionID", "q3").put("questionType", 20).put("homeworkType", "Unit 3")
                .put("sectionName", "Recite").put("question", new JSONObject().put("english_read", "Good morning").toString());
        app.backend.store().put("homework", new JSONArray().put(homework("h11", "Mixed maths", steps, judge, spoken)));
        handedIn(app.backend.store(), app.pupil, "h11", 100, 20, "q1", "", true, "q2", "1", true, "q3", "", true);
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof HomeworkNewOverviewFragment);
        List<String> rows = rows(listOf(app.top().getView()));
        assertEquals(rows.toString(), 3, java.util.Collections.frequency(rows, "/ 1 道正确"));
        ListView overview = listOf(app.top().getView());
        // Builds adapter position 2 fresh and opens the answers page from its answer icon.
        overview.getAdapter().getView(2, null, overview).findViewById(R.id.answer_icon_iv).performClick();
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkDetailFragment);
        rows = rows(listOf(app.top().getView()));
        assertTrue(rows.toString(), rows.containsAll(List.of("Word problems", "1 / 1 道正确", "True or false", "Recite")));
        assertTrue(rows.toString(), rows.containsAll(List.of("Add", "问题1", "背诵题", "Good morning")));
        // With every answer right, withText finds neither a 重做 nor a 忽略 button.
        assertEquals(null, withText(app.top().getView(), "重做"));
        assertEquals(null, withText(app.top().getView(), "忽略"));
    }

    /** A new word of a done homework opens its page from the answers: the word, its spelling and details. */
    @Test
    public void aNewWordOpensItsPageFromTheAnswers() throws JSONException {
        // A type-22 word whose question is a JSON string with word_spell and a word_destail list,
        // spelled as the key is read; one detail entry titled 部首.
        JSONObject word = new JSONObject().put("questionID", "w1").put("questionType", 22).put("homeworkType", "Unit 1")
                .put("question", new JSONObject().put("word_spell", "人(rén)").put("word_destail", new JSONArray()
                        .put(new JSONObject().put("title", "部首").put("text", "人"))).toString());
        app.backend.store().put("homework", new JSONArray().put(homework("h8", "New words", word)));
        handedIn(app.backend.store(), app.pupil, "h8", 100, 10, "w1", "", true);
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        app.click(R.id.tv_hw_detail_ignore);
        app.settle(1000);
        ListView answers = listOf(app.top().getView());
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.word_detail).performClick();
        app.settle(1000);
        assertTrue(app.top() instanceof NewWordInfoFragment);
        assertTrue(texts(app.top().getView()).toString(), texts(app.top().getView()).containsAll(List.of("人(rén)", "部首：", "1")));
    }

    /** A listening text of a done homework opens from the answers; its area's sound, not yet kept, loads and plays with its translation. */
    @Test
    public void aListeningTextsAreaLoadsItsSoundFromTheAnswers() throws Exception {
        // A 60 by 80 PNG page and 64 zero bytes as its MP3 are served from the temporary folder;
        // the area's bounds are fractions of the page, and both URLs point at the served files.
        File files = tmp.newFolder();
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", new File(files, "page.png"));
        Files.write(new File(files, "page.mp3").toPath(), new byte[64]);
        app.backend.serveFiles(files);
        JSONObject area = new JSONObject().put("track_index", 1).put("track_left", 0.1).put("track_top", 0.1).put("track_right", 0.5)
                .put("track_bottom", 0.3).put("audio_start", 0).put("audio_end", 0.1).put("audio_offset", 0)
                .put("mp3_url", app.backend.fileUrl("page.mp3")).put("track_translate", "Hello");
        JSONObject listening = new JSONObject().put("questionID", "l1").put("questionType", 21).put("homeworkType", "Unit 1")
                .put("question", new JSONObject().put("page_url", app.backend.fileUrl("page.png")).put("pageDetail", new JSONArray().put(area)).toString());
        app.backend.store().put("homework", new JSONArray().put(homework("h13", "Listening", listening)));
        handedIn(app.backend.store(), app.pupil, "h13", 100, 10, "l1", "", true);
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        app.click(R.id.tv_hw_detail_ignore);
        app.settle(1000);
        ListView answers = listOf(app.top().getView());
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.tv_listen_text).performClick();
        app.settle(1000);
        assertTrue(app.top() instanceof ListenTextPreviewFragment);
        BaseFragment<?> question = (BaseFragment<?>) app.top().getChildFragmentManager().getFragments().get(0);
        ViewGroup areas = question.getView().findViewById(R.id.prl_dot_read);
        // the page's picture comes in on the loader's thread: its area is laid out all the same
        assertTrue(app.waitFor(() -> areas.getChildCount() == 1));

        areas.getChildAt(0).findViewById(R.id.v_hot_area).performClick();
        // Right after the area click the loading view is shown; once the translation "Hello"
        // appears it is hidden.
        assertTrue(question.getLoadingView().isShown());
        assertTrue(app.waitFor(() -> texts(question.getView()).contains("Hello")));
        assertFalse(question.getLoadingView().isShown());
    }

    /** After a redo the overview counts only the wrong answers left, not the first try's. */
    @Test
    public void aRedoLeavesOnlyTheWrongAnswersNotRevisedToCorrect() throws JSONException {
        Store store = app.backend.store();
        store.put("homework", new JSONArray().put(homework("h9", "Redone maths", choice("q1", "B"), choice("q2", "A"), choice("q3", "A"))));
        // q1 right, q2 and q3 wrong, then q2 is marked revised to its right answer A: only q3 is
        // left to revise.
        handedIn(store, app.pupil, "h9", 33, 40, "q1", "B", true, "q2", "B", false, "q3", "B", false);
        store.recorded("handIn", app.pupil, "h9").getJSONObject("answers").getJSONObject("q2").put("revised", true)
                .put("revisedAnswer", "[{\"blank_id\":\"1\",\"choice\":\"A\"}]");
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(texts(app.top().getView()).containsAll(List.of("3道", "1 道错题可订正")));
    }

    /**
     * A selected reading of two questions, one answered right and one wrong: its own segment of the score bar is right, and
     * its row of the results marks each question, not full marks.
     */
    @Test
    public void aSelectedReadingsQuestionsAreMarkedEachInItsResults() throws Exception {
        // GradedHomeTest.servedBook provides the book file, and its name gives the served URL the
        // reading downloads.
        String book = app.backend.fileUrl(GradedHomeTest.servedBook(app).getName());
        // A type-13 reading with two choice sub-questions whose right answers are B and A;
        // answering B to both makes s1 right and s2 wrong.
        JSONObject reading = new JSONObject().put("questionID", "q1").put("questionType", 13)
                .put("question", new JSONObject().put("downloadUrl", book).toString())
                .put("readingTag", 3).put("readingTitle", "The Fox").put("homeworkType", "Unit 1")
                .put("subQuestions", new JSONArray().put(choice("s1", "B")).put(choice("s2", "A")));
        app.backend.store().put("homework", new JSONArray().put(homework("h12", "Reading", reading)));
        HomeworkFragment tab = openTab();
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        app.click(R.id.tv_goto_homework);
        app.settle(2000);
        // on mobile data the book downloads once confirmed
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        app.waitFor(() -> !app.activity.findViewById(R.id.download_card).isShown());
        withText(app.top().getView(), "作答题目").performClick();
        app.settle(500);
        // Reads ScoreInfoBar's private values array by reflection: its first segment must be TRUE,
        // marking the reading right.
        Field values = ScoreInfoBar.class.getDeclaredField("values");
        values.setAccessible(true);
        assertEquals(Boolean.TRUE, ((Boolean[]) values.get(app.activity.findViewById(R.id.sib_play_homework_progress)))[0]);
        // Answers B on each sub-question, pressing 下一题 after the first and 完成提交 after the second.
        for (String next : new String[]{"下一题", "完成提交"}) {
            ((View) withText(app.top().getView(), "B").getParent()).performClick();
            app.settle(500);
            withText(app.top().getView(), next).performClick();
            app.settle(500);
        }
        app.waitFor(() -> app.top() instanceof GoldCoinRewardDialog);

        assertEquals(0, app.backend.store().recorded("handIn", app.pupil, "h12").getInt("rightRate"));
        ListView overview = listOf(Games.find(app.activity, HomeworkNewOverviewFragment.class).getView());
        assertTrue(rows(overview).containsAll(List.of("别气馁，一定会更好！", "《The Fox》", "1 ", "/ 2 道正确")));
        // The row at adapter position 1 holds one mark per sub-question: the first must be the
        // right-answer drawable, the second the wrong-answer one.
        ViewGroup marks = overview.getAdapter().getView(1, null, overview).findViewById(R.id.reading_sub_questions);
        for (int i = 0; i < 2; i++) {
            ImageView mark = marks.getChildAt(i).findViewById(R.id.answer_icon_iv);
            assertEquals(i == 0 ? R.drawable.right_answer : R.drawable.wrong_answer, Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
    }

    /** The texts of a list's rows. */
    public static List<String> rows(ListView list) {
        // Reads every adapter position, headers and footers included, each row built fresh and
        // checked by visibility only.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list), false));
        }
        return rows;
    }
}
