package com.cyvorio.rc.modules.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.ability.live.LiveDetailFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 38 opens an ability live course: its price and seats, and a course with none left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AbilityLiveCourseTest {

    private AppRun app;
    private JSONObject course;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        course = new JSONObject().put("courseId", 7).put("courseName", "Logic live").put("grade", "3")
                .put("seats", 20).put("taken", 12).put("payment", new JSONObject().put("productId", "a7")
                        .put("originPrice", 49).put("discountPrice", 99));
        app.backend.store().put("abilityCourses", new JSONArray().put(course));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The course page (the image loader keeps a page of its own above it). */
    private LiveDetailFragment page() {
        for (Object page : app.activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveDetailFragment) {
                return (LiveDetailFragment) page;
            }
        }
        return null;
    }

    private String shown(int id) {
        View view = page() == null || page().getView() == null ? null : page().getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private void openByNotification() {
        MainFragment main = (MainFragment) app.logIn();
        BaseBean push = new BaseBean();
        push.type = 38;
        push.targetId = "7";
        main.onNewIntent(new Intent().putExtra("pushInfo", push));
        assertTrue(app.waitFor(() -> "Logic live".equals(shown(R.id.tv_live_title))));
    }

    @Test
    public void theCourseShowsItsPriceAndSeatsLeft() {
        openByNotification();
        assertEquals("￥49.0", shown(R.id.tv_live_current_price));
        assertEquals("名额只剩: 8人", shown(R.id.tv_live_left_count));
        assertEquals("立即报名", shown(R.id.tv_live_buy));
    }

    @Test
    public void aCourseWithNoSeatsLeftIsSoldOut() throws Exception {
        course.put("taken", 20);
        openByNotification();
        assertEquals("已售罄", shown(R.id.tv_live_buy));
    }
}
