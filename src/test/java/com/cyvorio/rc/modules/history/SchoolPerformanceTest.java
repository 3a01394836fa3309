/*
 * Drives the app from login through the profile tab's history card to the school performance page,
 * and checks the page built from three behaviour records in the backend store. Set-up reuses
 * HomeworkTest.inClass, which puts the pupil in class c1, and the AppRun is stopped after the
 * test. The page is read back with HomeworkTest's texts and listOf helpers.
 */
package com.cyvorio.rc.modules.history;

import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.ProfileFragment;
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
import java.util.ArrayList;
import java.util.List;

/** My school record from the profile: the teachers' marks for me and my class, summed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SchoolPerformanceTest {

    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        app = HomeworkTest.inClass();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theProfilesRecordShowsMyMarks() throws JSONException {
        // addTime values are in seconds, so the current time is divided down from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // b1 scores the pupil +2 sixty seconds ago; b2 marks the whole class c1 with -1 thirty
        // seconds ago; b3 names another student and must not show among the pupil's rows.
        app.backend.store().put("behaviour", new JSONArray()
                .put(new JSONObject().put("behaviourId", "b1").put("studentId", app.pupil.userId).put("tagName", "Helpful")
                        .put("tagScore", 2).put("addTime", now - 60).put("teacherName", "Li"))
                .put(new JSONObject().put("behaviourId", "b2").put("classId", "c1").put("isAllStudent", 1).put("tagName", "Noisy")
                        .put("tagScore", -1).put("addTime", now - 30).put("teacherName", "Li"))
                .put(new JSONObject().put("behaviourId", "b3").put("studentId", "someone else").put("tagName", "Late")
                        .put("tagScore", -1).put("addTime", now).put("teacherName", "Li")));
        MainFragment main = (MainFragment) app.logIn();
        main.getView().findViewById(R.id.main_tab_profile).performClick();
        app.settle(1000);
        // The profile fragment sits among the main fragment's child fragments, so they are
        // searched by type before the card is clicked.
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                f.getView().findViewById(R.id.history_card).performClick();
            }
        }
        app.settle(1500);
        assertTrue(app.top() instanceof SchoolPerformanceFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Pupil的学校表现", "66%", "2", "1")));
        ListView list = HomeworkTest.listOf(app.top().getView());
        List<String> rows = new ArrayList<>();
        // Only positions between headers and footers are read; each row is built fresh by getView
        // with no convertView and has no window, hence texts(..., false), which checks visibility
        // alone.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list), false));
        }
        // Rows come newest first: b2 (30 seconds old, class-wide wording) before b1 (60 seconds
        // old); b3 is absent.
        assertEquals(List.of("Noisy", "刚刚 Li老师评价给全班", "Helpful", "1分钟前 Li老师评价"), rows);
    }
}
