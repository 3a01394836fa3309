/*
 * Plays three web question players end to end in AppRun: ability training, a GMC mission and a
 * member's adaptive practice. Each test seeds the backend store and walks from the home page or a
 * pushed page to the player through the app's own views. answer() then feeds the WebView's client
 * the hybrid links the page script would send, one per question. The backend's judgement is read
 * on the result page, in the pupil's power and in what the store recorded. stop() clears any
 * animations still registered with nineoldandroids before it stops the app.
 */
package com.cyvorio.rc.modules.play;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.playnative.homework.QuestionKindsTest.blanks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.gmc.GmcMainFragment;
import com.cyvorio.rc.modules.gmc.MissionGridFragment;
import com.cyvorio.rc.modules.gmc.TrainingResultFragment;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.play.ability.AbilityPlayFragment;
import com.cyvorio.rc.modules.play.ability.AbilityPlayResultFragment;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.payment.PaymentListTest;
import com.cyvorio.rc.modules.sas.SasMainFragment;
import com.cyvorio.rc.modules.sas.SasResultFragment;
import com.cyvorio.rc.modules.unlock.dialog.SelectGradeDialog;
import com.cyvorio.rc.modules.unlock.dialog.ThroughDialog;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The web question players that the paid and training pages open: each plays its questions from the stand-in, the
 * test answering as the page's script would (its links), and shows the result that the stand-in judged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WebPlayersTest {
    private AppRun app;

    @After
    public void stop() {
        ValueAnimator.clearAllAnimations();
        app.stop();
    }

    /** Answers the shown player's questions in turn, as the page's script reports them (the answer, judged by the page). */
    public static void answer(AppRun app, Class<? extends WebQuestionFragment<?>> type, String... answers) {
        // Waits for the player and its view, then for the WebView to have loaded data with a base
        // URL, so the links reach a loaded page.
        assertTrue(app.waitFor(() -> find(app.activity, type) != null && find(app.activity, type).getView() != null));
        WebView page = find(app.activity, type).getView().findViewById(R.id.hwv_play);
        assertTrue(app.waitFor(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null));
        // onReady goes first; each answer is then reported as an onIndexChange link carrying its
        // index.
        link(page, "hybrid://onReady");
        for (int i = 0; i < answers.length; i++) {
            // Each answer is id=userAnswer=isRight, so a2=5=false reports question a2 answered 5
            // and judged wrong. A part containing a further = would shift these fields.
            String[] parts = answers[i].split("=");
            link(page, "hybrid://onIndexChange?index=" + i + "&questionID=" + parts[0] + "&userAnswer=" + parts[1]
                    + "&isRight=" + parts[2]);
        }
    }

    private static void link(WebView page, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as a navigation in the page would;
        // its return value is ignored.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** A blank question whose right answer is the blank's content. */
    private static JSONObject question(String id, String text, String rightAnswer) throws Exception {
        // questionType 0 marks the blank kind, and blanks() turns rightAnswer's text into the
        // blank answer.
        return new JSONObject().put("questionID", id).put("questionType", 0).put("question", text).put("rightAnswer", blanks(rightAnswer));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anAbilityRoundIsPlayedForACrystalAndItsJudgedResultShown() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        app.pupil.power = 5;
        // The ability data grants one chance and one ability, id 1, with levelTotal 5 and three
        // questions, a1 to a3.
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "8").put("name", "魔法学院")));
        app.backend.store().put("ability", new JSONObject().put("chance", 1).put("groups", new JSONArray()
                .put(new JSONObject().put("sectionName", "观察力").put("sectionList", new JSONArray()
                        .put(new JSONObject().put("abilityId", 1).put("name", "找不同").put("total", 2).put("levelTotal", 5).put("type", "1")
                                .put("questions", new JSONArray().put(question("a1", "1+1=", "2"))
                                        .put(question("a2", "2+2=", "4"))
                                        .put(question("a3", "3+3=", "6"))))))));
        // Opening cell 1 leads to the training plan, whose first item is clicked once its grid has
        // an adapter.
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null && ((GridView) find(app.activity,
                TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter() != null));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        // tv_count shows the chances left, which is 1 before the round.
        assertTrue(app.waitFor(() -> app.top() instanceof MainAbilityFragment && "1".equals(text(app.top().getView(), R.id.tv_count))));
        app.click(R.id.rl_strong_ability);

        // Two of three answers are right, and 2/3 shows as 66%. The result shows ability +2, and
        // the store records level 1 and current 0 for ability 1.
        answer(app, AbilityPlayFragment.class, "a1=2=true", "a2=5=false", "a3=6=true");
        assertTrue(app.waitFor(() -> find(app.activity, AbilityPlayResultFragment.class) != null));
        View result = find(app.activity, AbilityPlayResultFragment.class).getView();
        assertEquals("正确率：66%", text(result, R.id.tv_ability_play_result_right_rate));
        assertEquals("能力 +2", text(result, R.id.tv_ability_play_result_experience));
        JSONObject kept = app.backend.store().recorded("ability", app.pupil, "1");
        assertEquals(1, kept.getInt("level"));
        assertEquals(0, kept.getInt("current"));

        // back on the training's page, and on a later visit: the crystal stays spent, the ability holds what the round added
        result.findViewById(R.id.rl_ability_result_panel).performClick();
        // The result panel leads back to MainAbilityFragment, which now shows an ability value of
        // 2.
        assertTrue(app.waitFor(() -> app.top() instanceof MainAbilityFragment && "2".equals(text(app.top().getView(), R.id.tv_ability_value))));
        // Back leaves the ability page. The plan item is clicked again, and waiting for a second
        // /ability/ability-home request makes the checks read reloaded data.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> find(app.activity, MainAbilityFragment.class) == null));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof MainAbilityFragment && app.backend.asked("/ability/ability-home") >= 2));
        // settle lets the reloaded page bind: 0 chances are left and the ability is still 2.
        app.settle(300);
        assertEquals("0", text(app.top().getView(), R.id.tv_count));
        assertEquals("2", text(app.top().getView(), R.id.tv_ability_value));
    }

    @Test
    public void aGmcMissionIsPlayedForPowerAndWonWithTheStarsOfItsRightAnswers() throws Exception {
        app = new AppRun();
        app.pupil.power = 15;
        // Two missions: section 7 with three questions and section 8 with none; the grid must show
        // both before play.
        app.backend.store().put("gmcMissions", new JSONArray()
                .put(new JSONObject().put("section_id", 7).put("questions", new JSONArray()
                        .put(question("g1", "5+5=", "10")).put(question("g2", "6+6=", "12")).put(question("g3", "7+7=", "14"))))
                .put(new JSONObject().put("section_id", 8)));
        Games.levels(app); // the grades
        app.logIn();
        // Kind 26 opens the GMC page; its through panel opens the grade dialog, because no level
        // is chosen yet.
        PaymentListTest.push(app, 26, null);
        assertTrue(app.waitFor(() -> PaymentListTest.find(app, GmcMainFragment.class, R.id.rl_gmc_main_through_panel) != null));
        PaymentListTest.find(app, GmcMainFragment.class, R.id.rl_gmc_main_through_panel).performClick();
        // no level chosen yet: the grade dialog, its first row the first grade level's stars
        assertTrue(app.waitFor(() -> find(app.activity, SelectGradeDialog.class) != null && "0/6".equals(((TextView) find(app.activity,
                SelectGradeDialog.class).getView().findViewById(R.id.gmc_select_grade_layout_first).findViewWithTag("progress")).getText().toString())));
        View first = find(app.activity, SelectGradeDialog.class).getView().findViewById(R.id.gmc_select_grade_layout_first);
        // The first grade row reads 0/6 before any play and is named 第一阶; clicking it opens the
        // mission grid.
        assertEquals("第一阶", ((TextView) first.findViewWithTag("name")).getText().toString());
        first.performClick();
        assertTrue(app.waitFor(() -> find(app.activity, MissionGridFragment.class) != null && ((GridView) find(app.activity,
                MissionGridFragment.class).getView().findViewById(R.id.agv_gmc_mission_grid)).getCount() == 2));
        ((GridView) find(app.activity, MissionGridFragment.class).getView().findViewById(R.id.agv_gmc_mission_grid)).performItemClick(null, 0, 0);
        // Clicking the first mission opens ThroughDialog, whose play button starts
        // GmcPlayFragment.
        assertTrue(app.waitFor(() -> app.top() instanceof ThroughDialog));
        app.click(R.id.btn_unlock_play);

        // g1 and g3 are right and g2 is wrong, so the result reads 答对2题 and section 7 is recorded
        // with 2 stars.
        answer(app, GmcPlayFragment.class, "g1=10=true", "g2=11=false", "g3=14=true");
        assertTrue(app.waitFor(() -> find(app.activity, TrainingResultFragment.class) != null));
        View result = find(app.activity, TrainingResultFragment.class).getView();
        assertEquals("闯关成功", text(result, R.id.tv_tranining_result_title));
        assertEquals("答对2题", text(result, R.id.traing_result_right_count));
        // 15 before play and 5 after, so the mission cost 10 power.
        assertEquals(5, app.pupil.power);
        assertEquals(2, app.backend.store().recorded("gmc", app.pupil, "7").getInt("stars"));
        // the missions, asked again, hold the stars won and open the next one
        assertTrue(app.waitFor(() -> mission(0).stars == 2 && mission(1).isLock == 0 && mission(1).status == 1));
    }

    /**
     * Reads a grid item as a BoxSection. The waitFor above polls this until the refilled grid
     * shows 2 stars on the first mission and the second unlocked (isLock 0, status 1).
     */
    private com.cyvorio.rc.base.bean.BoxInfo.BoxSection mission(int position) {
        GridView grid = find(app.activity, MissionGridFragment.class).getView().findViewById(R.id.agv_gmc_mission_grid);
        return (com.cyvorio.rc.base.bean.BoxInfo.BoxSection) grid.getAdapter().getItem(position);
    }

    @Test
    public void aMembersAdaptivePracticeIsPlayedAndItsPowerWonForThePuzzle() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app); // the grades
        app.pupil.power = 10;
        // Servant 6 is 学练赛, and the phone in members makes the pupil a member.
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        // One puzzle targets Preview, the only type in its typeList, and holds two questions, s1
        // and s2.
        app.backend.store().put("sasPuzzles", new JSONArray().put(new JSONObject().put("puzzleID", "1").put("puzzleName", "小熊")
                .put("pieceRow", 3).put("pieceColumn", 4).put("powerSlot", 10).put("remainderTime", 30).put("knowID", "k9")
                .put("throughType", "Preview").put("targetTypeName", "预习关卡").put("typeList", new JSONArray()
                        .put(new JSONObject().put("typeName", "预习关卡").put("typeCode", "Preview").put("powerUnit", 2).put("isTarget", 1)))
                .put("questions", new JSONArray().put(question("s1", "8+1=", "9")).put(question("s2", "8+2=", "10")))));
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null && ((GridView) find(app.activity,
                TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter() != null));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        for (int step = 0; step < 2; step++) { // the grade, then its textbook
            assertTrue(app.waitFor(() -> app.top().getView().findViewById(R.id.sas_grade_list) != null
                    && ((ListView) app.top().getView().findViewById(R.id.sas_grade_list)).getCount() > 0));
            ListView list = app.top().getView().findViewById(R.id.sas_grade_list);
            // Clicks the first real row; performItemClick positions count header views, so they
            // are skipped.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
        }
        // A confirm prompt follows the textbook choice; confirming opens SasMainFragment showing
        // 预习关卡.
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "确认")));
        Games.clickText(app.top().getView(), "确认");
        assertTrue(app.waitFor(() -> app.top() instanceof SasMainFragment && Games.shows(app.top().getView(), "预习关卡")));
        app.settle(2500); // the cards' cool-down timer (none left) stops a second after it starts
        app.click(R.id.rl_sas_main_bottom_frame);

        // One of two answers is right, so the result shows 50% and +0 power, the title is the
        // target type's name, and one practice is recorded for the pupil.
        answer(app, PlayThroughFragment.class, "s1=9=true", "s2=11=false");
        assertTrue(app.waitFor(() -> find(app.activity, SasResultFragment.class) != null));
        View result = find(app.activity, SasResultFragment.class).getView();
        assertEquals("50%", text(result, R.id.tv_sas_result_success_question));
        assertEquals("+0", text(result, R.id.tv_sas_result_success_enegry));
        assertEquals("预习关卡", text(result, R.id.tv_sas_result_title));
        assertEquals(1, app.backend.store().recorded("sasPractice", app.pupil).size());
    }
}
