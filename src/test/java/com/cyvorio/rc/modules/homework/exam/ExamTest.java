package com.cyvorio.rc.modules.homework.exam;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.clickRow;
import static com.cyvorio.rc.modules.homework.HomeworkTest.handedIn;
import static com.cyvorio.rc.modules.homework.HomeworkTest.listOf;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.homework.dialog.ExamCountDownDialog;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.student.pk.R;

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
import java.util.List;

/** An exam from the homework tab: its cover, taking it in the player, the waiting page, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExamTest {

    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        app = HomeworkTest.inClass();
    }

    @After
    public void stop() {
        app.stop();
    }

    static JSONObject exam(String id, long start, long end) throws JSONException {
        return new JSONObject().put("examId", id).put("classId", "c1").put("homeworkType", 3).put("subject", 0)
                .put("examTitle", "Unit exam").put("pubTime", start).put("startTime", start).put("examEndTime", end)
                .put("examDuration", 1800).put("questions", new JSONArray().put(choice("q1", "B")));
    }

    @Test
    public void anOpenExamIsTakenAndHandedIn() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("501", now - 60, now + 3600)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof ExamCoverFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Unit exam", "30分钟", "1道", "已开始")));
        app.click(R.id.go_btn);
        app.settle(2000);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        app.settle(2000);
        assertEquals("答题结果", texts(app.top().getView()).get(0));
        assertTrue(texts(app.top().getView()).get(1).startsWith("The results come out when the exam ends"));
        assertEquals(100, app.backend.store().recorded("handIn", app.pupil, "501").getInt("rightRate"));
    }

    /** The popup in place of the tab's list; closed with "关闭", the list is asked, with a homework given since the start. */
    @Test
    public void anExamAboutToStartPopsUpItsCountdown() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("504", now + 600, now + 4200)
                .put("popupTime", now - 60).put("lastDuration", 120).put("closeDuration", 300).put("isClose", true)));
        app.logIn();
        Fragment main = app.activity.getSupportFragmentManager().getFragments().get(0);
        // the main page keeps the exams' papers at its start; the tab's first load asks for the popup once they are kept
        assertTrue(app.waitFor(() -> app.backend.asked("/homework/exam/get-exam-paper-list") > 0));
        app.settle(500);
        app.backend.store().list("homework").put(HomeworkTest.homework("h1", "Undone maths", choice("q1", "B")));
        if (!(app.top() instanceof ExamCountDownDialog)) {
            // the papers came after the tab's first load: the tab shown again asks for the popup
            main.getView().findViewById(R.id.main_tab_profile).performClick();
            main.getView().findViewById(R.id.main_tab_homework).performClick();
        }
        assertTrue(app.waitFor(() -> app.top() instanceof ExamCountDownDialog));
        assertTrue(texts(app.top().getView()).contains("1道"));
        app.click(R.id.close);
        app.click(R.id.btn_ok);
        ListView list = listOf(main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeworkFragment).findFirst().get().getView());
        assertTrue(app.waitFor(() -> HomeworkTest.rows(list).contains("Undone maths")));
    }

    @Test
    public void anEndedExamShowsItsResult() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("502", now - 7200, now - 3600)));
        handedIn(app.backend.store(), app.pupil, "502", 100, 300, "q1", "B", true);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        assertTrue(texts(tab.getView()).contains("已提交"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamResultFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Unit exam", "优秀", "5分0秒", "+1", "1 / 1 道正确")));
    }

    @Test
    public void anExamNotYetOpenWaits() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("503", now + 3600, now + 7200)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        assertTrue(texts(tab.getView()).contains("未开始"));
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamCoverFragment && texts(app.top().getView()).contains("未开始"));
        app.click(R.id.go_btn);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamCoverFragment);
        assertEquals(0, app.backend.asked("/collection/homework/get-homework-with-question"));
    }

    /** An exam handed in while it is still on waits for its end, from the list too. */
    @Test
    public void anExamHandedInWaitsForItsEnd() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        app.backend.store().put("homework", new JSONArray().put(exam("504", now - 60, now + 3600)));
        handedIn(app.backend.store(), app.pupil, "504", 100, 30, "q1", "B", true);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof ExamWaitingFragment);
        assertEquals("答题结果", texts(app.top().getView()).get(0));
    }
}
