/*
 * Tests drive a PK match through the whole app: each starts an AppRun whose backend is seeded with
 * one home grid cell and a subject's exercise data, a rival and one single-choice question whose
 * right answer is B. The helpers chain together: hub logs in, taps the cell and starts study,
 * pkHome then opens the PK home, and match reaches the player. Tests then pick B and hand in, and
 * check the result scores, the PK record, the submitted payload, a refused hand-in, the rank
 * page's route and the size of a picture in question text. Each test's AppRun is stopped
 * afterwards.
 */
package com.cyvorio.exercise;

import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.base.coretext.BaseBlockFactory;
import com.cyvorio.exercise.chinese.ExerciseChinesePkHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseSecondaryHomePageFragment;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.model.Units;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A PK match of the practice from the start: matched, played, handed in (Chinese: and kept in the PK record). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExercisePkFromStartTest {
    /**
     * A new AppRun per test, so the backend's store and routes start empty each time.
     */
    private AppRun app;

    @Before
    public void startTheBackend() throws Exception {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /** Gives the Chinese practice a rival and the PK's question, goes from the start to the PK home: the home. */
    private ExerciseChinesePkHomePageFragment pkHome(String question) throws Exception {
        // The cast relies on the Chinese hub opening the Chinese PK home subclass, which the tests
        // check elsewhere.
        return (ExerciseChinesePkHomePageFragment) pkHome("chinese", 8, question);
    }

    /** Gives subject (its grid cell index) a rival and the PK's question, goes from the start to the PK home. */
    private ExercisePkHomeFragment pkHome(String subject, int index, String question) throws Exception {
        hub(subject, index, question);
        app.click(R.id.pk_view);
        return pkHomeShown();
    }

    /** Gives subject (its grid cell index) a rival and the PK's question, goes from the start to its hub. */
    private void hub(String subject, int index, String question) throws Exception {
        // Exactly one grid cell, so the grid below ends up with a single child at position 0.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", index).put("group", "b").put("name", "语文"))));
        // pkNum 2 is what pkHomeShown waits for, and rightAnswer B is the choice the tests tap.
        app.backend.store().put("exercise", new JSONObject().put(subject, new JSONObject().put("payStatus", 3)
                .put("pkNum", 2).put("textbook", "人教版").put("gradeName", "一年级").put("teachingAssistId", "11")
                .put("pkAllowTime", 90000).put("rivals", new JSONArray().put(new JSONObject().put("studentId", 7)
                        .put("nickName", "Li Lei").put("schoolName", "实验小学").put("score", 30).put("right", 1).put("spendTime", 20000)))
                .put("pkQuestions", new JSONArray().put(new JSONObject().put("questionID", "p1").put("questionType", 1)
                        .put("question", question).put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"o\"},{\"code\":\"B\",\"item\":\"a\"}]")))));
        // Waiting for exactly one child means the seeded cell has arrived before it is tapped.
        BlockadeGridView grid = app.logIn().getView().findViewById(R.id.gl_blockade_grid);
        assertTrue(app.waitFor(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();
        // The subject's home page must have been requested before start_study is pressed.
        assertTrue(app.waitFor(() -> app.backend.asked("/exercise/" + subject + "/home-page") > 0));
        app.click(R.id.start_study);
        // Both the hub fragment and its section-page request are awaited before the hub is used.
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseSecondaryHomePageFragment
                && app.backend.asked("/exercise/" + subject + "/section-page-new") > 0));
        app.settle(300);
    }

    /** Waits for the PK home with the pupil's two PK cards. */
    private ExercisePkHomeFragment pkHomeShown() {
        // The count of 2 comes from the seeded pkNum, which shows that the home has loaded its
        // data.
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePkHomeFragment
                && "2".equals(((ExercisePkHomeFragment) app.top()).mPkNum.getText().toString())));
        return (ExercisePkHomeFragment) app.top();
    }

    /** Matches from the PK home: the PK player with the question's choices. */
    private void match() {
        app.click(R.id.match_btn);
        // The player counts as ready once a view with the text B, one of the question's choices,
        // is shown.
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment
                && withText(app.top().getView(), "B") != null));
        app.settle(1000);
    }

    @Test
    public void aPkMatchIsPlayedAndItsWinIsKeptInTheRecord() throws Exception {
        ExerciseChinesePkHomePageFragment home = pkHome("“a”的读音是?");
        match();
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        // The pause lets the choice register before the hand-in button is pressed.
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "继续PK") != null));
        List<String> result = texts(app.top().getView());
        // Index plus one checks that each name is directly followed by its score in view order:
        // Pupil then 10分, Li Lei then 9分.
        assertEquals(result.indexOf("Pupil") + 1, result.indexOf("10分"));
        assertEquals(result.indexOf("Li Lei") + 1, result.indexOf("9分"));

        withText(app.top().getView(), "返回").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseChineseSecondaryHomePageFragment));
        app.click(R.id.pk_view);
        // A new home instance with one PK left shows that the played match used up one of the two.
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseChinesePkHomePageFragment && app.top() != home
                && "1".equals(((ExerciseChinesePkHomePageFragment) app.top()).mPkNum.getText().toString())));
        app.click(R.id.tv_pk_record_entry);
        assertTrue(app.waitFor(() -> app.top() instanceof PkRecordFragment
                && texts(app.top().getView()).contains("VS Li Lei")));
        // The record entry shows both scores, pupil first.
        assertTrue(texts(app.top().getView()).contains("10 : 9"));
        assertEquals(View.GONE, app.top().getView().findViewById(R.id.exercise_pk_record_ll_empty).getVisibility());
    }

    /** Plays subject's PK from its home with the right choice: the result page shows both scores. */
    private void playPk(String subject, int index) throws Exception {
        pkHome(subject, index, "“a”的读音是?");
        match();
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("10分")));
        assertTrue(texts(app.top().getView()).contains("9分"));
    }

    /** The maths PK's hand-in names the rival by its student id. */
    @Test
    public void aMathsPkIsMatchedAndPlayed() throws Exception {
        // A one-element array lets the lambda keep the request body it sees.
        JSONObject[] sent = new JSONObject[1];
        // The existing route is kept so the handler can still give the normal answer after
        // recording the request.
        BackendServer.Route submit = app.backend.route("/classpk/class-pk/submit-pk-answer");
        app.backend.on("/classpk/class-pk/submit-pk-answer", r -> {
            sent[0] = r.json;
            return submit.answer(r);
        });
        playPk("exercise", 7);
        // The rival's seeded studentId 7 is sent as the string pkStudentId.
        assertEquals("7", sent[0].optString("pkStudentId"));
    }

    /** A hand-in refused with a code that ends the play: the server's reason is shown and the play closes. */
    @Test
    public void aRefusedPkHandInTellsTheServersReasonAndEndsThePlay() throws Exception {
        // The failure carries the server's message and errorCode 20025, which the test expects to
        // end the play.
        app.backend.on("/classpk/class-pk/submit-pk-answer",
                r -> BackendServer.failure("本周PK次数已用完").put("errorCode", "20025"));
        pkHome("exercise", 7, "“a”的读音是?");
        match();
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        // The toast shows the server's message word for word.
        assertTrue(app.waitFor(() -> "本周PK次数已用完".equals(ShadowToast.getTextOfLatestToast())));
        // Ending the play returns to the PK home.
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePkHomeFragment));
    }

    @Test
    public void anEnglishPkIsMatchedAndPlayed() throws Exception {
        // English uses grid index 9; otherwise it runs the same path as the maths test.
        playPk("english", 9);
    }

    @Test
    public void theChineseRankPageLeadsToThePkHome() throws Exception {
        hub("chinese", 8, "“a”的读音是?");
        app.click(R.id.rank_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseRankFragment
                && ((ExerciseRankFragment) app.top()).rankInfo != null));
        // The rank page's bottom button opens the PK home, the Chinese subclass for this subject.
        app.click(R.id.tv_exercise_rank_bottom_btn);
        assertTrue(pkHomeShown() instanceof ExerciseChinesePkHomePageFragment);
    }

    @Test
    public void aPictureInThePkQuestionsTextIsLaidOutAtItsSize() throws Exception {
        File folder = Files.createTempDirectory("pictures").toFile();
        // The picture file is 8 by 6 pixels, so a 60 by 40 layout can only come from the sizes
        // written in the markup.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "apple.png"));
        app.backend.serveFiles(folder);
        // The text between the # marks is an image description whose src is the backend's file URL
        // and whose size is 60 by 40.
        pkHome("数一数: #{\"type\":\"img\",\"src\":\"" + app.backend.fileUrl("apple.png")
                + "\",\"width\":60,\"height\":40}# 有几个?");
        match();
        List<Block> blocks = new ArrayList<>();
        for (CYPageView page : pages(app.top().getView())) {
            blocks.addAll(page.getPageBlock().getBlocks());
        }
        // The loop keeps the last image block across all the shown pages.
        Block picture = null;
        for (Block block : blocks) {
            picture = block instanceof BaseBlockFactory.ImageBlock ? block : picture;
        }
        // The size is taken in dp from the markup: 60 and 40 times Units.ONE_DP.
        assertEquals(60 * Units.ONE_DP, picture.getWidth());
        assertEquals(40 * Units.ONE_DP, picture.getHeight());
    }

    /**
     * Depth-first, it collects every shown CYPageView that has a page block, including ones nested
     * inside another page view.
     */
    private static List<CYPageView> pages(View view) {
        List<CYPageView> found = new ArrayList<>();
        if (view instanceof CYPageView && view.isShown() && ((CYPageView) view).getPageBlock() != null) {
            found.add((CYPageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(pages(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
