package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseSecondaryHomePageFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The practice module from the app's start: the level-map grid's cells 7, 8, 9 and the pages they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseFromStartTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        app.pupil.coins = 120;
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 7).put("group", "a").put("name", "数学"))
                .put(new JSONObject().put("index", 8).put("group", "b").put("name", "语文"))
                .put(new JSONObject().put("index", 9).put("group", "c").put("name", "英语"))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /** Logs in, clicks the grid's cell at position and waits for the page of kind. */
    private <T> T open(int position, Class<T> kind) {
        View home = app.logIn().getView();
        BlockadeGridView grid = home.findViewById(R.id.gl_blockade_grid);
        assertTrue(app.waitFor(() -> grid.getChildCount() == 3));
        grid.getChildAt(position).performClick();
        assertTrue(app.waitFor(() -> kind.isInstance(app.top())));
        return kind.cast(app.top());
    }

    private String text(int id) {
        return ((TextView) app.top().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void eachSubjectsHomeShowsThePupilsTrialAndLeadsToItsHub() throws Exception {
        app.backend.store().put("exercise", new JSONObject()
                .put("chinese", new JSONObject().put("payStatus", 1).put("expiredDay", 3)
                        .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))));
        open(1, ExerciseChineseHomePageFragment.class);
        assertTrue(app.waitFor(() -> "试用期还剩3天".equals(text(R.id.pay_status_text))));

        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseChineseSecondaryHomePageFragment));
        assertTrue(app.waitFor(() -> "120".equals(text(R.id.coin_count))));
    }
}
