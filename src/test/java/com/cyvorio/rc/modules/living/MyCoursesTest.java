/*
 * Checks the pupil's own courses, reached from the live tab's right-hand tab, and a course opened
 * from a push notice. One test holds course 11 by listing AppRun.PHONE among its pupils, with one
 * lesson that ended an hour ago and one that starts in an hour. Its home should page to the coming
 * lesson, show the replay note for the ended one, and open a gold jar with that lesson's coins.
 * The other test pushes a notice for course 12, which the pupil does not hold, and expects the
 * backend's reason. Each test makes its own AppRun, and tearDown stops it.
 */
package com.cyvorio.rc.modules.living;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.course;
import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.living.LiveSignUpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.payment.PaymentListTest;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pupil's courses from the live tab: a held course opens its home with the lesson to come, and its gold jar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MyCoursesTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aHeldCourseOpensItsHomeAtTheLessonToCome() throws Exception {
        app = new AppRun();
        app.pupil.grade = 3;
        // Lesson times here are in seconds, so now is too. Lesson one ran from two hours ago to
        // one hour ago; lesson two runs from one to two hours ahead.
        long now = System.currentTimeMillis() / 1000;
        JSONObject held = course(11, "Math live", 3).put("pupils", new JSONArray().put(AppRun.PHONE))
                .put("teacherNickname", "Ms Li").put("lessons", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200).put("endTime", now - 3600))
                        .put(new JSONObject().put("id", 2).put("name", "Lesson two").put("coins", 4).put("startTime", now + 3600).put("endTime", now + 7200)));
        // The second course is not held, so the list must show only course 11, and the empty hint
        // must stay absent.
        app.backend.store().put("liveCourses", new JSONArray().put(held).put(course(12, "Not held", 3)));
        app.logIn();
        app.click(R.id.main_tab_read);
        one(app.activity, R.id.rl_tab_right).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.item_root) != null));
        assertEquals("Math live", ((TextView) one(app.activity, R.id.tv_course_name)).getText().toString());
        assertNull(one(app.activity, R.id.tv_empty_hint));

        one(app.activity, R.id.item_root).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof LivingTaskMainFragment
                && text(app.top().getView(), "—  Lesson two  —") != null));
        // Page index 1 is lesson two, the lesson to come, not the first page.
        assertEquals(1, ((ViewPager) app.top().getView().findViewById(R.id.view_pager)).getCurrentItem());
        // Lesson one has ended, so its page offers the replay.
        assertTrue(app.waitFor(() -> text(app.top().getView(), "已结束，可观看课程回放") != null));

        app.click(R.id.iv_piggy_bank);
        // The 4 coins come from lesson two, the lesson the home opened on.
        assertTrue(app.waitFor(() -> app.top() instanceof LivingGoldJarFragment
                && text(app.top().getView(), "本节已获取金币+4") != null));
    }

    /** A notice that opens a course the pupil does not hold: its home says the backend's reason. */
    @Test
    public void aCourseNotHeldOpenedFromANoticeShowsTheReason() throws Exception {
        app = new AppRun();
        app.backend.store().put("liveCourses", new JSONArray().put(course(12, "Not held", 3)));
        app.logIn();
        // A push with 47 and course id "12" opens that course's home straight away, without going
        // through the live tab.
        PaymentListTest.push(app, 47, "12");
        assertTrue(app.waitFor(() -> app.top() instanceof LivingTaskMainFragment
                && app.backend.asked("/zhibo/course/get-task-info") == 1));
        assertTrue(app.waitFor(() -> text(app.top().getView(), "course not held") != null));
    }
}
