package com.cyvorio.rc.modules.graded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.graded.payment.GradedTestDialog;
import com.cyvorio.rc.student.pk.R;

import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Graded reading from the level map's banner: the course home of a pupil who has not taken its test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GradedHomeTest {

    private AppRun app;

    @Before
    public void giveTheCourse() throws Exception {
        app = new AppRun();
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读")))
                .put("picList", new JSONArray().put(new JSONObject().put("pic", "").put("type", 0)
                        .put("url", "https://example.org/page?url=hybird%3A%2F%2FopenGradedMainPage"))));
        app.backend.store().put("graded", new JSONObject().put("name", "Graded reading").put("missionName", "Level 1 course")
                .put("participant", 120));
    }

    @After
    public void stop() {
        app.stop();
        // the pages' endless animations would run on into the next tests
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void theCourseHomeOffersTheLevelTest() {
        View home = app.logIn().getView();
        assertTrue(app.waitFor(() -> home.findViewById(R.id.focus_item_image) != null));
        home.findViewById(R.id.focus_item_image).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedMainFragment && app.backend.asked("/reading/booker/index") > 0));
        GradedMainFragment page = (GradedMainFragment) app.top();
        assertTrue(app.waitFor(() -> page.getView().findViewById(R.id.tv_mission_name) != null));
        assertEquals("Level 1 course", ((TextView) page.getView().findViewById(R.id.tv_mission_name)).getText().toString());
        assertEquals("120人已参加", ((TextView) page.getView().findViewById(R.id.tv_joiner_count)).getText().toString());
        page.getView().findViewById(R.id.tv_start).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTestDialog));
    }
}
