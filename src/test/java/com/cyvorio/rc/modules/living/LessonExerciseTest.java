package com.cyvorio.rc.modules.living;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.course;
import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.living.LiveSignUpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A lesson over opens its daily exercises: the levels' grade report, and a level's live-class play scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LessonExerciseTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aLessonOverOpensTheGradeReportAndALevelsPlay() throws Exception {
        app = new AppRun();
        app.pupil.grade = 3;
        long now = System.currentTimeMillis() / 1000;
        JSONArray levels = new JSONArray();
        for (int i = 0; i < 3; i++) {
            levels.put(new JSONObject().put("courseSectionId", 20 + i).put("questionNum", 5 + i).put("questions", new JSONArray()
                    .put(new JSONObject().put("questionID", "q" + i).put("questionType", 0).put("question", "1+1=")
                            .put("rightAnswer", "[{\"blank_id\":1,\"content\":\"2\"}]"))));
        }
        JSONObject lesson = new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200)
                .put("endTime", now - 3600).put("exercises", new JSONArray()
                        .put(new JSONObject().put("courseSectionId", 10).put("subExercise", levels))
                        .put(new JSONObject().put("courseSectionId", 11)));
        app.backend.store().put("liveCourses", new JSONArray().put(course(11, "Math live", 3).put("couponType", 2)
                .put("pupils", new JSONArray().put(AppRun.PHONE)).put("lessons", new JSONArray().put(lesson))));
        app.logIn();
        app.click(R.id.main_tab_read);
        one(app.activity, R.id.rl_tab_right).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.item_root) != null));
        one(app.activity, R.id.item_root).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.base_list) != null
                && ((ViewGroup) one(app.activity, R.id.base_list)).getChildCount() == 2));
        assertEquals("每天五分钟,学习更轻松", ((TextView) one(app.activity, R.id.tv_base_desc)).getText().toString());

        ((ViewGroup) one(app.activity, R.id.base_list)).getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof LivingGradeFragment));
        assertEquals("共6道题", ((TextView) app.top().getView().findViewById(R.id.text_num_question1)).getText().toString());

        app.click(R.id.layout_grade_item1);
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        assertEquals("21", app.top().getArguments().getString("course_section_id"));
    }
}
