/*
 * Exercises the exam homework kind (homeworkType 3) through the tab, its cover, the player, the
 * waiting page and the result. exam builds a one-question exam lasting 1800 s, inside a window
 * from start to end given in seconds relative to now. An "examStart" record and
 * HomeworkTest.handedIn set whether the pupil has started or handed in. One test logs in twice so
 * that the main page shows the countdown popup. Another reads the question text cache through
 * reflection once a result page has been left.
 */
package com.cyvorio.rc.modules.homework.exam;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.clickRow;
import static com.cyvorio.rc.modules.homework.HomeworkTest.handedIn;
import static com.cyvorio.rc.modules.homework.HomeworkTest.listOf;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.cyvorio.base.coretext.CoreTextCache;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.cache.CachedConfigService;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.homework.dialog.ExamCountDownDialog;
import com.cyvorio.rc.modules.login.LoginJobsTest;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.service.ServiceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** An exam from the homework tab: its cover, taking it in the player, the waiting page, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExamTest {

    /**
     * The running app and its fake backend, rebuilt before each test and stopped after it.
     */
    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        app = HomeworkTest.inClass();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * pubTime and startTime are both the window's start, and examEndTime is its end. examDuration
     * 1800 s is what the cover shows as 30 minutes.
     */
    static JSONObject exam(String id, long start, long end) throws JSONException {
        return new JSONObject().put("examId", id).put("classId", "c1").put("homeworkType", 3).put("subject", 0)
                .put("examTitle", "Unit exam").put("pubTime", start).put("startTime", start).put("examEndTime", end)
                .put("examDuration", 1800).put("questions", new JSONArray().put(choice("q1", "B")));
    }

    @Test
    public void anOpenExamIsTakenAndHandedIn() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // Open from a minute ago for an hour, with no start recorded for the pupil.
        app.backend.store().put("homework", new JSONArray().put(exam("501", now - 60, now + 3600)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof ExamCoverFragment);
        // "30分钟" comes from the 1800 s duration and "1道" from the one question.
        assertTrue(texts(app.top().getView()).containsAll(List.of("Unit exam", "30分钟", "1道", "已开始")));
        app.click(R.id.go_btn);
        app.settle(2000);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        app.settle(2000);
        // The exam is still open after the hand-in, so the page shows the result heading and a
        // note that results come when the exam ends.
        assertEquals("答题结果", texts(app.top().getView()).get(0));
        assertTrue(texts(app.top().getView()).get(1).startsWith("The results come out when the exam ends"));
        // The one right answer was recorded with rightRate 100.
        assertEquals(100, app.backend.store().recorded("handIn", app.pupil, "501").getInt("rightRate"));
    }

    /** An exam the pupil started 1470 s ago, whose window ends in 630 s: the cover shows the 5 minutes left of its 30, not the window's 10. */
    @Test
    public void aStartedExamsCoverShowsTheTimeLeftOfItsDuration() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // The duration left is 1800 - 1470 = 330 s, which is 5 in whole minutes. The window left
        // is 630 s, which is 10. The cover must use the smaller.
        app.backend.store().put("homework", new JSONArray().put(exam("502", now - 3000, now + 630)));
        app.backend.store().record("examStart", app.pupil, "502", new JSONObject().put("time", now - 1470));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof ExamCoverFragment);
        // Besides the 5 minutes, the text counts 0 of the 1 question answered.
        assertTrue(texts(app.top().getView()).toString(), texts(app.top().getView()).contains("活动进行中，剩余5 分钟，已答0/1题"));
    }

    /** A started exam's row on the tab counts its 20 minutes left by the clock, however often the list draws it. */
    @Test
    public void aStartedExamsRowCountsDownByTheClock() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("503", now - 600, now + 3600)));
        // The expected 00:20:00 equals 1800 s less the 600 s since the exam's startTime, and
        // "00:19:" allows a second to pass.
        app.backend.store().record("examStart", app.pupil, "503", new JSONObject().put("time", now - 60));
        ListView list = listOf(HomeworkTest.openTab(app).getView());
        int position = list.getHeaderViewsCount();
        // If each draw stepped the countdown a second, 120 draws would leave about 00:18:00 and
        // fail the check below.
        for (int i = 0; i < 120; i++) {
            list.getAdapter().getView(position, null, list);
        }
        String shown = texts(list.getAdapter().getView(position, null, list), false).toString();
        assertTrue(shown, shown.contains("评测中：00:20:00") || shown.contains("评测中：00:19:"));
    }

    /** The popup in place of the tab's list at its first load; closed with "关闭", the list is asked. */
    @Test
    public void anExamAboutToStartPopsUpItsCountdown() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // Starts in 600 s. An undone homework goes alongside it, and its row shows when the tab's
        // list has been asked.
        JSONObject exam = exam("504", now + 600, now + 4200).put("lastDuration", 120).put("closeDuration", 300).put("isClose", true);
        app.backend.store().put("homework", new JSONArray().put(exam).put(HomeworkTest.homework("h1", "Undone maths", choice("q1", "B"))));
        app.logIn();
        // the main page keeps the exams' papers at its start; a main page made once they are kept asks for the popup first
        CachedConfigService papers = (CachedConfigService) ServiceProvider.getInstance().getService("srv_preload");
        assertTrue(app.waitFor(papers::hasCachedConfig));
        // popupTime, a minute back, is set only after the papers are cached. The pupil then logs
        // out and in again through the form, so a new main page is made.
        exam.put("popupTime", now - 60);
        LoginJobsTest.logOut(app);
        app.click(R.id.login_btn);
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_phone_edit)).getEditText().setText(AppRun.PHONE);
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_password_edit)).getEditText().setText(AppRun.PASSWORD);
        app.click(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof ExamCountDownDialog));
        assertTrue(texts(app.top().getView()).contains("1道"));
        // While the popup is up, the tab's list lacks the undone homework: it has not been asked
        // yet.
        ListView list = listOf(find(app.activity, HomeworkFragment.class).getView());
        assertFalse(HomeworkTest.rows(list).contains("Undone maths"));
        // Only after these two taps is the list expected to load and show "Undone maths".
        app.click(R.id.close);
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> HomeworkTest.rows(list).contains("Undone maths")));
    }

    @Test
    public void anEndedExamShowsItsResult() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // The window ended an hour ago. The hand-in is all right, with a time of 300 s, which the
        // page shows as "5分0秒".
        app.backend.store().put("homework", new JSONArray().put(exam("502", now - 7200, now - 3600)));
        handedIn(app.backend.store(), app.pupil, "502", 100, 300, "q1", "B", true);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        // The row of an ended, handed-in exam shows the handed-in label.
        assertTrue(texts(tab.getView()).contains("已提交"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamResultFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Unit exam", "优秀", "5分0秒", "+1", "1 / 1 道正确")));
    }

    /**
     * A Chinese exam's result lists a step-by-step question with its steps and true/false questions with their right
     * answer, under their parts' titles, numbered within each part.
     */
    @Test
    public void aChineseExamsResultListsItsQuestionsNumberedUnderTheirParts() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // Subject 1. One step-by-step question sits under part one and two true/false questions
        // under part two, each part title carried in the question's homeworkType.
        app.backend.store().put("homework", new JSONArray().put(exam("505", now - 7200, now - 3600).put("subject", 1)
                .put("questions", new JSONArray().put(HomeworkTest.stepByStep("q1").put("homeworkType", "一、解决问题"))
                        .put(HomeworkTest.trueFalse("q2", "1").put("homeworkType", "二、判断题"))
                        .put(HomeworkTest.trueFalse("q3", "1").put("homeworkType", "二、判断题")))));
        // Rate 33: q1 is right and both true/false answers, "0" against a right "1", are wrong.
        handedIn(app.backend.store(), app.pupil, "505", 33, 300, "q1", "", true, "q2", "0", false, "q3", "0", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamResultFragment);
        List<String> rows = HomeworkTest.rows(listOf(app.top().getView()));
        assertTrue(rows.toString(), rows.containsAll(List.of("Word problems", "1种解法", "Add", "√")));
        // Numbering restarts in each part: "1." appears twice, once per part, and "2." is the
        // second true/false question.
        assertTrue(rows.toString(), rows.containsAll(List.of("一、解决问题", "二、判断题", "2.")));
        assertEquals(rows.toString(), 2, java.util.Collections.frequency(rows, "1."));
    }

    /**
     * A result page that is left is not kept by the question text cache, whose key is the page's list: no builder is
     * held there whose page view lies in its key, which so could never be let go.
     */
    @Test
    public void aLeftExamResultIsNotKeptByTheQuestionTextCache() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("505", now - 7200, now - 3600).put("subject", 1)
                .put("questions", new JSONArray().put(HomeworkTest.stepByStep("q1").put("homeworkType", "一、解决问题")))));
        handedIn(app.backend.store(), app.pupil, "505", 100, 300, "q1", "", true);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamResultFragment);
        // Taken before finishing, because this list is the cache key checked afterwards.
        ListView list = listOf(app.top().getView());
        ((BaseFragment<?>) app.top()).finish();
        app.settle(500);
        assertFalse(app.top() instanceof ExamResultFragment);
        // Reads the private static CACHE by reflection: a map from a list view to values keyed by
        // string.
        Field field = CoreTextCache.class.getDeclaredField("CACHE");
        field.setAccessible(true);
        Map<View, Map<String, ?>> cache = (Map<View, Map<String, ?>>) field.get(null);
        // The list stays a key after the page is left. What must not hold is a builder whose host
        // lies under that key.
        assertTrue(cache.containsKey(list));
        for (Map.Entry<View, Map<String, ?>> entry : cache.entrySet()) {
            for (Object builder : entry.getValue().values()) {
                // Walks up from each builder's host through its parents. Reaching the key means
                // the builder holds a view of the page. view ends null only when the chain runs
                // out first.
                View view = builder instanceof TextBuilder ? ((TextBuilder) builder).getHost() : null;
                while (view != null && view != entry.getKey()) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                assertEquals(null, view);
            }
        }
    }

    @Test
    public void anExamNotYetOpenWaits() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // The window opens in an hour, so both the row and the cover show the not-started label.
        app.backend.store().put("homework", new JSONArray().put(exam("503", now + 3600, now + 7200)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        assertTrue(texts(tab.getView()).contains("未开始"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamCoverFragment && texts(app.top().getView()).contains("未开始"));
        app.click(R.id.go_btn);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamCoverFragment);
        // go_btn does nothing yet: the question fetch path was never asked.
        assertEquals(0, app.backend.asked("/collection/homework/get-homework-with-question"));
    }

    /** An exam handed in while it is still on waits for its end, from the list too. */
    @Test
    public void anExamHandedInWaitsForItsEnd() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("504", now - 60, now + 3600)));
        // Handed in all right while the window, opened a minute ago, runs another hour.
        handedIn(app.backend.store(), app.pupil, "504", 100, 30, "q1", "B", true);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        // The row opens the waiting page, not the result, and its first text is the result
        // heading.
        assertTrue(app.top() instanceof ExamWaitingFragment);
        assertEquals("答题结果", texts(app.top().getView()).get(0));
    }
}
