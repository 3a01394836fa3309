/*
 * Drives the whole app end to end through AppRun and a backend store that each test seeds with
 * JSON under keys such as servants, sasBooks, sasTests, sasPuzzles, sasPractices and blockade.
 * Every test first starts a new AppRun and goes home and to the levels, and seeds the store before
 * it opens the training planet cell. It then walks the training plan grid, the grade list, the
 * textbook list and the confirm button, and checks the screen that follows. Each step waits on
 * app.waitFor for the next fragment to be on top before acting. The app field is shared with the
 * helpers openGrade, list and played, and tearDown stops it.
 */
package com.cyvorio.rc.modules.sas;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.sas.anim.PuzzleBootAnimator;
import com.cyvorio.rc.modules.sas.anim.PuzzleBootListener;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The adaptive study from the training planet: a grade, its textbook, and the grade test that the grade asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SasGradeTestTest {

    /**
     * Assigned at the start of each test; the helpers read it, so they only work after that
     * assignment.
     */
    private AppRun app;

    @Before
    public void clearAnimations() {
        // an animation that an earlier test left with no frame to come keeps this test's from being stepped
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Each test makes its own AppRun, so each one is stopped here after its test.
     */
    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aGradeWithATestIsPlayedAfterTheTextbookIsChosenAndMarked() throws Exception {
        // The same opening as every test: a new app, home, the levels, then the store's seed data.
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        // A single servant entry, so the training plan grid needs at least one item and the test
        // clicks position 0.
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        // One grade ("1") with one textbook (id 7); the first data row of the grade list and of
        // the textbook list both come from this entry.
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        // A test stored for grade 1 sends the confirm to SasTestGuideFragment; openGrade, whose
        // callers store no tests, expects SasMainFragment instead.
        app.backend.store().put("sasTests", new JSONArray().put(new JSONObject().put("grade", "1")
                .put("questions", new JSONArray().put(question("t1", "2+3=", "5")).put(question("t2", "4+4=", "8")))));
        Games.openCell(app, 1);
        // The grid is clicked only after the fragment exists and its adapter has an item, since a
        // click on an empty grid would do nothing.
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);

        // The grade list and the textbook list both use sas_grade_list, so list() reads whichever
        // page is on top. The instanceof check comes first, so list() is not called on another
        // page.
        assertTrue(app.waitFor(() -> app.top() instanceof SasGradeListFragment && list().getAdapter() != null && list().getCount() > 0));
        // With headers, ListView.getAdapter returns a wrapper whose positions count the headers,
        // so position getHeaderViewsCount() is the first grade row.
        assertEquals("一年级", ((android.widget.TextView) list().getAdapter().getView(list().getHeaderViewsCount(), null, list())
                .findViewById(R.id.sas_test_grade_name)).getText().toString());
        // performItemClick also takes list positions, so the header count is added to hit the
        // first grade.
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasSelectGradeFragment && list().getAdapter() != null && list().getCount() > 0));
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        // The confirm button is found and clicked by its text.
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "确认")));
        Games.clickText(app.top().getView(), "确认");

        assertTrue(app.waitFor(() -> app.top() instanceof SasTestGuideFragment));
        app.click(R.id.sas_go_test);
        // played() returns null until a nested fragment holds the homework, so the wait polls
        // until the play scene has its questions.
        assertTrue(app.waitFor(() -> find(app.activity, PlaySceneFragment.class) != null && played() != null));
        // Both stored questions reached the play scene.
        assertEquals(2, played().questions.size());

        // "5" answers 2+3 right and "9" answers 4+4 (right answer 8) wrong, so 1 of 2 gives the
        // expected "50%".
        Games.answer(app, SasHomeworkFragment.class, "5", "9");
        assertTrue(app.waitFor(() -> find(app.activity, SasResultFragment.class) != null));
        assertEquals("50%", Games.text(find(app.activity, SasResultFragment.class).getView(), R.id.tv_sas_result_success_question));
    }

    /** A blank question in the form that the players read: its right answer is the blank's content. */
    private static JSONObject question(String id, String text, String rightAnswer) throws Exception {
        // questionType 0 with rightAnswer in the form that QuestionKindsTest.blanks builds from
        // the answer text.
        return new JSONObject().put("questionID", id).put("questionType", 0).put("question", text)
                .put("rightAnswer", com.cyvorio.rc.modules.playnative.homework.QuestionKindsTest.blanks(rightAnswer));
    }

    /** A grade without a test opens its puzzle; the grade dialog lists the grades, and the one picked opens its own. */
    @Test
    public void aGradeWithoutATestOpensItsPuzzleAndTheGradePickedInTheDialogOpensItsOwn() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        // A second grade in the blockade list; the grade dialog is expected to list it after the
        // grade from sasBooks.
        app.backend.store().list("blockade").put(new JSONObject().put("grade", "2").put("gradeName", "二年级"));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        // Two puzzles whose single type names differ, so the type name shown tells whether grade
        // 1's or grade 2's puzzle is on the main page.
        app.backend.store().put("sasPuzzles", new JSONArray().put(new JSONObject().put("puzzleID", "1").put("puzzleName", "小熊")
                .put("pieceRow", 3).put("pieceColumn", 4).put("powerSlot", 10).put("typeList", new JSONArray()
                        .put(new JSONObject().put("typeName", "预习关卡").put("powerUnit", 2).put("isTarget", 1))))
                .put(new JSONObject().put("puzzleID", "2").put("puzzleName", "小兔").put("pieceRow", 3).put("pieceColumn", 4)
                        .put("powerSlot", 10).put("typeList", new JSONArray()
                                .put(new JSONObject().put("typeName", "复习关卡").put("powerUnit", 2).put("isTarget", 1)))));
        // No tests are stored, so confirming the textbook lands on the main page.
        openGrade();
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "预习关卡")));
        assertTrue(Games.shows(app.top().getView(), "一年级"));

        // Kept because the dialog later covers the main page; the checks after the grade change
        // read this fragment's view.
        SasMainFragment main = (SasMainFragment) app.top();
        app.click(R.id.rl_sas_main_select_grade);
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.sas.dialog.GradeSelectDialog.class) != null));
        // The dialog's container panel holds one row per grade, in the order shown.
        android.view.ViewGroup rows = find(app.activity, com.cyvorio.rc.modules.sas.dialog.GradeSelectDialog.class).getContainerPanel();
        assertEquals("一年级", Games.text(rows.getChildAt(0), R.id.sas_grade_name));
        assertEquals("二年级", Games.text(rows.getChildAt(1), R.id.sas_grade_name));
        // The click goes to the row's content_layout, not to the row view itself.
        rows.getChildAt(1).findViewById(R.id.content_layout).performClick();
        assertTrue(app.waitFor(() -> Games.shows(main.getView(), "复习关卡")));
        assertTrue(Games.shows(main.getView(), "二年级"));
    }

    @Test
    public void thePracticesPowerOpensTheLastPieceWhosePrizeIsTakenAndThePuzzleIsListedFinished() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        // A 1×1 puzzle has a single piece, which the gift opens. It belongs to group "森林" and has
        // a prize of 2 of "铅笔".
        app.backend.store().put("sasPuzzles", new JSONArray().put(new JSONObject().put("puzzleID", "1").put("puzzleName", "小熊")
                .put("puzzleGroupID", "g1").put("puzzleGroupName", "森林").put("pieceRow", 1).put("pieceColumn", 1)
                .put("powerSlot", 10).put("prize", new JSONObject().put("GoodsName", "铅笔").put("gainNum", 2))
                .put("typeList", new JSONArray().put(new JSONObject().put("typeName", "预习关卡").put("powerUnit", 2).put("isTarget", 1)))));
        JSONArray practices = new JSONArray();
        // Each practice's addTime is its power in hours before now, so power 6 is 6 hours old and
        // power 5 is 5 hours old. The power 5 practice is therefore the newest, and the record
        // should show it first as "5小时前".
        for (int power : new int[]{6, 5}) {
            // Each practice carries AppRun.PHONE as its login name.
            practices.put(new JSONObject().put("loginName", AppRun.PHONE).put("puzzleID", "1").put("sectionName", "加法")
                    .put("throughName", "预习关卡").put("powerValue", power).put("addTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new java.util.Date(System.currentTimeMillis() - power * 3600000L))));
        }
        app.backend.store().put("sasPractices", practices);
        openGrade();

        // the record: two practices, the newest first
        assertTrue(app.waitFor(() -> find(app.activity, SasRecordFragment.class) != null
                && Games.text(find(app.activity, SasRecordFragment.class).getView(), R.id.sas_record_count).equals("2次闯关")));
        ListView record = find(app.activity, SasRecordFragment.class).getView().findViewById(R.id.sas_record_list);
        // Row 0 is the newest practice: score 5, dated 5 hours ago.
        assertEquals("5", Games.text(record.getAdapter().getView(0, null, record), R.id.sas_record_item_score));
        assertEquals("5小时前", Games.text(record.getAdapter().getView(0, null, record), R.id.sas_record_item_date));

        // 11 of the slot's 10: the gift's card opens the only piece, the puzzle is finished and its prize taken
        SasMainFragment main = (SasMainFragment) app.top();
        // asked counts the requests made to a path; the gift is clicked only after the puzzle has
        // been fetched and drawn.
        assertTrue(app.waitFor(() -> app.backend.asked("/sas/puzzle") > 0 && Games.shows(main.getView(), "预习关卡")));
        app.click(R.id.iv_sas_main_gift);
        assertTrue(app.waitFor(() -> app.top() instanceof PuzzleCompleteFragment));
        // its entrance: the puzzle rises from 200 dp below, its name from 8 dp
        View puzzle = app.top().getView().findViewById(R.id.sas_puzzle_complete_puzzle);
        View name = app.top().getView().findViewById(R.id.rl_sas_puzzle_complete_puzzle_name);
        float puzzleRise = 0, nameRise = 0;
        // 30 steps of 40 ms cover 1.2 s of the entrance, and the largest translationY seen is
        // kept. Sampling can miss the first frame at 200 dp, so the check below only asks for a
        // peak above 100 dp, while the name must stay at or below 8 dp.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            puzzleRise = Math.max(puzzleRise, puzzle.getTranslationY());
            nameRise = Math.max(nameRise, name.getTranslationY());
        }
        assertTrue(puzzleRise > DensityUtils.dip2px(100) && nameRise <= DensityUtils.dip2px(8));
        // Completing the puzzle sends exactly one prize request.
        assertTrue(app.waitFor(() -> app.backend.asked("/sas/puzzle-prize") == 1));
        app.settle(1000);
        app.click(R.id.sas_puzzle_complete_get_prize);
        assertTrue(app.waitFor(() -> app.top() instanceof PrizeFragment));
        app.settle(2000);
        // The prize text is the goods name, then "X", then gainNum.
        assertEquals("铅笔X2", Games.text(app.top().getView(), R.id.prize_name_text));

        // The main page is still reachable, and its hero button opens the puzzle list, which shows
        // the group and a finished count of 1 of 1.
        main.getView().findViewById(R.id.tv_sas_main_hero).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof PuzzleListFragment && Games.shows(app.top().getView(), "森林")));
        assertTrue(Games.shows(app.top().getView(), "已完成 1/1"));
    }

    /** A boot of the opened pieces asked for while the last one's pieces fade out is ignored; the overlay goes once. */
    @Test
    public void aBootAskedForWhileTheLastOneFadesOutIsIgnored() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        app.backend.store().put("sasPuzzles", new JSONArray().put(new JSONObject().put("puzzleID", "1").put("puzzleName", "小熊")
                .put("pieceRow", 3).put("pieceColumn", 4).put("powerSlot", 10).put("typeList", new JSONArray()
                        .put(new JSONObject().put("typeName", "预习关卡").put("powerUnit", 2).put("isTarget", 1)))));
        openGrade();
        PuzzleFragment board = find(app.activity, PuzzleFragment.class);
        // 3 rows × 4 columns gives cells 0 to 11, so cell 11 existing means the whole board is
        // laid out.
        assertTrue(app.waitFor(() -> board.getCellView(11) != null));
        // A one-element array serves as a counter that the anonymous listener can change.
        int[] ends = {0};
        PuzzleBootAnimator boot = new PuzzleBootAnimator(app.activity, app.top().getView().findViewById(R.id.rl_sas_parent), board,
                new PuzzleBootListener() {
                    @Override
                    public void onBootStart(PuzzleInfo puzzleInfo, View energyView) {
                    }

                    @Override
                    public void onBootEnd(PuzzleInfo puzzleInfo, View energyView) {
                        ends[0]++;
                    }
                });
        // The same 3×4 shape as the board, with only piece 1 opened.
        PuzzleInfo puzzle = new PuzzleInfo();
        puzzle.pieceRow = 3;
        puzzle.pieceColumn = 4;
        puzzle.openPieces = Collections.singletonList(1);
        android.graphics.Bitmap picture = board.captureBitmap();
        // start is called again on every 40 ms step, for up to 80 steps (3.2 s), and the loop
        // stops at the first end. Exactly one end means the repeated starts neither kept the boot
        // from ending nor ended it more than once within a step.
        for (int frame = 0; frame < 80 && ends[0] == 0; frame++) {
            boot.start(puzzle, picture);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, ends[0]);
    }

    /** A grade that has no textbooks opens its textbook page with none to choose. */
    @Test
    public void aGradeWithoutTextbooksOpensAnEmptyTextbookPage() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        // Grade 2 comes from the blockade list only, with no textbooks in sasBooks.
        app.backend.store().list("blockade").put(new JSONObject().put("grade", "2").put("gradeName", "二年级"));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        // More than one row means both grades are listed, so the second one can be clicked.
        assertTrue(app.waitFor(() -> app.top() instanceof SasGradeListFragment && list().getAdapter() != null && list().getCount() > 1));
        // Header count + 1 is the second grade, the one without textbooks.
        list().performItemClick(null, list().getHeaderViewsCount() + 1, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasSelectGradeFragment && app.backend.asked("/sas/grade-subject") > 0));
        // The extra time lets any navigation caused by the empty answer happen before the check
        // that the page stayed.
        app.settle(500);
        assertTrue(app.top() instanceof SasSelectGradeFragment);
        // A count equal to the header count means no textbook rows.
        assertEquals(list().getHeaderViewsCount(), list().getCount());
    }

    /** The play guide's touch opens its practice screen, whose back button leaves it for the main page. */
    @Test
    public void theGuidesPracticeIsLeftByItsBackButton() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        // imFresh is set on the servant, and with it the main page is expected to show the play
        // guide.
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛").put("imFresh", 1)));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        app.backend.store().put("sasPuzzles", new JSONArray().put(new JSONObject().put("puzzleID", "1").put("puzzleName", "小熊")
                .put("knowID", "k1").put("throughType", "1").put("pieceRow", 3).put("pieceColumn", 4).put("powerSlot", 10)
                .put("typeList", new JSONArray().put(new JSONObject().put("typeName", "预习关卡").put("powerUnit", 2).put("isTarget", 1)))));
        openGrade();
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The guide is the last child added to the content view, found by its class name.
        assertTrue(app.waitFor(() -> content.getChildAt(content.getChildCount() - 1).getClass().getName().contains("GuideBuilder")));
        // a touch outside the highlighted start button ends the guide
        content.getChildAt(content.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Ending the guide opens the practice screen.
        assertTrue(app.waitFor(() -> app.top() instanceof SasFakePlayFragment));

        app.click(R.id.ib_play_homework_back);
        assertTrue(app.waitFor(() -> app.top() instanceof SasMainFragment));
    }

    /** From the training planet: the first grade, its first textbook confirmed, the adaptive study's main page. */
    private void openGrade() {
        // Ends on SasMainFragment after the puzzle request, so callers must have stored a grade
        // with a textbook and no test for it.
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasGradeListFragment && list().getAdapter() != null && list().getCount() > 0));
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasSelectGradeFragment && list().getAdapter() != null && list().getCount() > 0));
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "确认")));
        Games.clickText(app.top().getView(), "确认");
        assertTrue(app.waitFor(() -> app.top() instanceof SasMainFragment && app.backend.asked("/sas/puzzle") > 0));
    }

    /**
     * Reads sas_grade_list from the top page; the cast returns null on a page without it, so
     * callers check the page type first.
     */
    private ListView list() {
        return (ListView) app.top().getView().findViewById(R.id.sas_grade_list);
    }

    /**
     * Searches every top-level fragment's child fragments for arguments that hold a
     * HomeworkDetail2 under bundle_args_homework_info. It returns the first match, or null when
     * none has one yet.
     */
    private HomeworkDetail2 played() {
        for (android.support.v4.app.Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner.getArguments() != null && inner.getArguments().getSerializable("bundle_args_homework_info") instanceof HomeworkDetail2) {
                    return (HomeworkDetail2) inner.getArguments().getSerializable("bundle_args_homework_info");
                }
            }
        }
        return null;
    }
}
