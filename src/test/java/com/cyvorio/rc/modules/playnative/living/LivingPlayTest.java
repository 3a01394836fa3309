/*
 * Drives three live-class flows end to end through AppRun and its fake backend: a daily exercise
 * level, a lesson's knowledge point, and a grade contest opened from a web page. Each test fills
 * the backend store with JSON, logs in, and taps through the tabs to a player fragment. It answers
 * the questions by pressing visible texts, then checks what the backend recorded and what the
 * result screen shows. Each test creates the shared app field and stop() tears it down.
 */
package com.cyvorio.rc.modules.playnative.living;

import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.playnative.homework.QuestionKindsTest.blank;
import static com.cyvorio.rc.modules.playnative.homework.QuestionKindsTest.blanks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.living.HomeworkOverviewFragment;
import com.cyvorio.rc.modules.living.LivingGradeFragment;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live-class play scenes: a lesson's daily exercise level from the lesson page to its overview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LivingPlayTest {

    private AppRun app;

    @After
    public void stop() {
        // Clears the animation library's list of running animators before the app stops, so
        // animations from one test's result screens do not carry into the next test.
        ValueAnimator.clearAllAnimations();
        app.stop();
    }

    /**
     * Returns the object so callers can chain more fields onto it. Type 1 is used below with a
     * questionItem choice list, and type 0 with a text holding blanks. The subject is always 1.
     */
    private static JSONObject question(String id, int type, String text, String rightAnswer) throws Exception {
        return new JSONObject().put("questionID", id).put("questionType", type).put("subject", 1)
                .put("question", text).put("rightAnswer", rightAnswer);
    }

    /** The player inside the play host, or null. */
    private LivingHomeworkFragment player() {
        // Searches two levels: each fragment of the activity, then that fragment's child
        // fragments. Only a fragment whose view exists counts, and the first such match is
        // returned.
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner instanceof LivingHomeworkFragment && inner.getView() != null) {
                    return (LivingHomeworkFragment) inner;
                }
            }
        }
        return null;
    }

    /**
     * Looks the text up in the view of knowPlayer(), whose type also matches the daily exercise's
     * player. A missing text fails with the player's full text list in the message.
     */
    private void press(String text) {
        View view = withText(knowPlayer().getView(), text);
        assertNotNull(text + " in " + texts(knowPlayer().getView()), view);
        // The matched view is often a label inside a clickable row, so this climbs to the nearest
        // clickable ancestor. If none is clickable, the click goes to the topmost View reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives the player 200 ms to react before the next press.
        app.settle(200);
    }

    @Test
    public void aDailyExerciseLevelIsAnsweredHandedInAndItsOverviewShowsTheJudgedResult() throws Exception {
        app = new AppRun();
        // Grade 3 matches the course's grade below.
        app.pupil.grade = 3;
        // The time is in seconds. The lesson below starts 7200 s and ends 3600 s before now, so it
        // lies wholly in the past.
        long now = System.currentTimeMillis() / 1000;
        // In q1 the right choice is B. In q2 the single blank's right answer is 5.
        JSONArray questions = new JSONArray()
                .put(question("q1", 1, "Which is 2?", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"1\"},{\"code\":\"B\",\"item\":\"2\"}]"))
                .put(question("q2", 0, "1+4=" + blank(1), blanks("5")));
        JSONArray levels = new JSONArray();
        // Three levels share the same two questions and have section ids 20, 21 and 22.
        for (int i = 0; i < 3; i++) {
            levels.put(new JSONObject().put("courseSectionId", 20 + i).put("questionNum", 2).put("questions", questions));
        }
        // The lesson has two exercises, section 10 with the levels and section 11 without. That is
        // why the list below must hold exactly 2 rows.
        JSONObject lesson = new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200)
                .put("endTime", now - 3600).put("exercises", new JSONArray()
                        .put(new JSONObject().put("courseSectionId", 10).put("subExercise", levels))
                        .put(new JSONObject().put("courseSectionId", 11)));
        // Putting AppRun.PHONE in pupils enrolls the logged-in pupil in course 11.
        app.backend.store().put("liveCourses", new JSONArray().put(new JSONObject().put("courseId", 11)
                .put("courseName", "Math live").put("grade", 3).put("price", "79").put("couponType", 2)
                .put("classes", new JSONArray().put(new JSONObject().put("classId", "c11").put("type", 0)))
                .put("pupils", new JSONArray().put(AppRun.PHONE)).put("lessons", new JSONArray().put(lesson))));
        app.logIn();
        app.click(R.id.main_tab_read);
        one(app.activity, R.id.rl_tab_right).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.item_root) != null));
        one(app.activity, R.id.item_root).performClick();
        // Waits until both exercise rows are laid out. The first row is section 10.
        assertTrue(app.waitFor(() -> one(app.activity, R.id.base_list) != null
                && ((ViewGroup) one(app.activity, R.id.base_list)).getChildCount() == 2));
        ((ViewGroup) one(app.activity, R.id.base_list)).getChildAt(0).performClick();
        // Opening section 10 leads to the level picker, and item 0 there is the first level,
        // section 20.
        assertTrue(app.waitFor(() -> app.top() instanceof LivingGradeFragment));
        app.click(R.id.layout_grade_item0);
        assertTrue(app.waitFor(() -> player() != null));
        app.settle(500);

        // Both choice codes of q1 are on screen before any answer is given.
        assertTrue(texts(player().getView()).containsAll(java.util.List.of("A", "B")));
        // A is wrong for q1 and 5 is right for q2. One right out of two gives the rightRate of 50
        // and the isRight flags N then Y checked below.
        press("A");
        press("下一题");
        press("5");
        press("完成提交");
        // The hand-in is keyed by lesson id 1 and section 20, written "1/20".
        assertTrue(app.waitFor(() -> app.backend.store().recorded("livePractice", app.pupil, "1/20") != null));
        JSONObject handIn = app.backend.store().recorded("livePractice", app.pupil, "1/20");
        assertEquals(50, handIn.getInt("rightRate"));
        assertEquals("N", handIn.getJSONArray("questions").getJSONObject(0).getString("isRight"));
        assertEquals("Y", handIn.getJSONArray("questions").getJSONObject(1).getString("isRight"));

        // After the hand-in the overview appears, and its text must include "+1".
        assertTrue(app.waitFor(() -> overview() != null));
        app.settle(500);
        assertTrue(texts(overview().getView()).toString(), texts(overview().getView()).contains("+1"));
    }

    /** The player of a knowledge point inside the play host, or null (the daily exercise's player is one too). */
    private LivingPlayFragment knowPlayer() {
        // Uses the same two-level search as player(), but matches LivingPlayFragment.
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner instanceof LivingPlayFragment && inner.getView() != null) {
                    return (LivingPlayFragment) inner;
                }
            }
        }
        return null;
    }

    @Test
    public void aLessonsKnowledgePointAnsweredRightIsHandedInAndItsThreeStarsLit() throws Exception {
        // The pupil's grade is left at its default here.
        app = new AppRun();
        long now = System.currentTimeMillis() / 1000;
        JSONArray questions = new JSONArray()
                .put(question("k1", 1, "Which is 2?", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"1\"},{\"code\":\"B\",\"item\":\"2\"}]"))
                .put(question("k2", 0, "1+4=" + blank(1), blanks("5")));
        // Knowledge point 31 carries the questions and a teacher text, and point 32 has neither.
        // The ListView below therefore holds 2 items.
        JSONObject lesson = new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200)
                .put("endTime", now - 3600).put("knows", new JSONArray()
                        .put(new JSONObject().put("id", 31).put("name", "Adding").put("teacherTxt", "Well tried").put("questions", questions))
                        .put(new JSONObject().put("id", 32).put("name", "Taking away")));
        app.backend.store().put("liveCourses", new JSONArray().put(new JSONObject().put("courseId", 11)
                .put("courseName", "Math live").put("grade", 3).put("price", "79")
                .put("classes", new JSONArray().put(new JSONObject().put("classId", "c11").put("type", 0)))
                .put("pupils", new JSONArray().put(AppRun.PHONE)).put("lessons", new JSONArray().put(lesson))));
        app.logIn();
        app.click(R.id.main_tab_read);
        one(app.activity, R.id.rl_tab_right).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.item_root) != null));
        one(app.activity, R.id.item_root).performClick();
        // Here base_list is checked as a ListView, so the row is opened with performItemClick at
        // position 0, which is point 31.
        assertTrue(app.waitFor(() -> one(app.activity, R.id.base_list) != null
                && ((android.widget.ListView) one(app.activity, R.id.base_list)).getCount() == 2));
        ((android.widget.ListView) one(app.activity, R.id.base_list)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> knowPlayer() != null));
        app.settle(500);

        // B and 5 are both right, so every answer is right. The backend then records star 3 for
        // "1/31", and the result shows "+2".
        press("B");
        press("下一题");
        press("5");
        press("完成提交");
        assertTrue(app.waitFor(() -> result() != null));
        app.settle(1500); // a star lights every 400 ms
        assertEquals("Adding", ((android.widget.TextView) result().getView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(result().getView()).containsAll(java.util.List.of("继续下一个练习", "Well tried", "+2")));
        android.widget.ImageView star = result().getView().findViewById(R.id.right_star);
        // The right-hand star must have been drawn from the lit star resource.
        assertEquals(R.drawable.graded_result_star_right, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(3, app.backend.store().recorded("liveKnow", app.pupil, "1/31").getInt("star"));
        // back on the lesson: the point is done
        result().getView().findViewById(R.id.iv_back).performClick();
        // Leaving the result must bring back the lesson list, where item 0's KnowItem is marked
        // done.
        assertTrue(app.waitFor(() -> result() == null && ((com.cyvorio.rc.base.bean.LessonDetail.KnowItem) ((android.widget.ListView)
                one(app.activity, R.id.base_list)).getAdapter().getItem(0)).isDone));
    }

    @Test
    public void aGradesContestOpenedFromItsPageIsAnsweredOnceAndNamesItsResult() throws Exception {
        app = new AppRun();
        // Grade 1 matches the contest entry, whose grade is stored as the string "1".
        app.pupil.grade = 1;
        // The page only holds a link to the hybrid URL that opens the contest intro.
        app.backend.page("/contest", "<html><body><a href=\"hybrid://openLivingTestIntro\">Contest</a></body></html>");
        app.backend.store().put("liveCourses", new JSONArray().put(new JSONObject().put("courseId", 15).put("courseName", "Contest")
                .put("grade", 1).put("price", "0").put("guideType", 1).put("webUrl", app.backend.url() + "/contest")));
        app.backend.store().put("liveContests", new JSONArray().put(new JSONObject().put("grade", "1").put("btnText", "开始测试")
                .put("questions", new JSONArray().put(question("c1", 0, "2+2=" + blank(1), blanks("4")))
                        .put(question("c2", 0, "3+3=" + blank(1), blanks("6"))))));
        app.logIn();
        app.click(R.id.main_tab_read);
        assertTrue(app.waitFor(() -> one(app.activity, R.id.rl_root) != null));
        one(app.activity, R.id.rl_root).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof com.cyvorio.rc.modules.living.LivingWebFragment));
        // The WebView is not clicked. Instead its client is handed the hybrid URL directly, as a
        // tap on the link would do.
        android.webkit.WebView page = find(app.top().getView(), android.webkit.WebView.class);
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hybrid://openLivingTestIntro");
        // Also requires that the intro data was requested from the backend at least once.
        assertTrue(app.waitFor(() -> app.top() instanceof com.cyvorio.rc.modules.living.TestIntroFragment
                && app.backend.asked("/zhibo/course/get-test-intro") > 0));
        app.settle(300);
        app.click(R.id.tv_btn);
        // The contest player is a LivingPlayFragment, so knowPlayer() finds it and press() works
        // on it.
        assertTrue(app.waitFor(() -> knowPlayer() instanceof LivingEvaluateFragment));
        app.settle(500);

        // 4 is right and 5 is wrong, since the second question expects 6.
        press("4");
        press("下一题");
        press("5");
        press("完成提交");
        assertTrue(app.waitFor(() -> contestResult() != null));
        String url = contestResult().getArguments().getString("weburl"); // the grade's contest handed in by this pupil
        // The result URL must come from the backend's host, point at the contest result path, and
        // end with a testId of 1 joined by a dash to the pupil's user id.
        assertTrue(url, url.startsWith(app.backend.url()) && url.contains("/playnative/living-contest-result?") && url.endsWith("&testId=1-" + app.pupil.userId));
    }

    /**
     * A depth-first search: the root itself first, then each child in order. It returns the first
     * match, or null. The loop condition stops at any view that is not a ViewGroup.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Uses the same two-level search for the contest result fragment.
     */
    private Fragment contestResult() {
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner instanceof com.cyvorio.rc.modules.living.LivingContestResultFragment && inner.getView() != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same two-level search for the knowledge point's result fragment.
     */
    private Fragment result() {
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner instanceof com.cyvorio.rc.modules.living.LivingResultFragment && inner.getView() != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same two-level search for the homework overview shown after a daily exercise level.
     */
    private Fragment overview() {
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner instanceof HomeworkOverviewFragment && inner.getView() != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
