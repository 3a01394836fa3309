package com.cyvorio.rc.modules.homework.analysis;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.handedIn;
import static com.cyvorio.rc.modules.homework.HomeworkTest.homework;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

/** The knowledge map from the homework tab: each knowledge point's rate over the answers handed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class KnowledgeMapTest {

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
    public void theMapRatesEachKnowledgePointHandedIn() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths",
                choice("q1", "B").put("knowID", "k1").put("knowName", "Adding"),
                choice("q2", "A").put("knowID", "k1").put("knowName", "Adding"),
                choice("q3", "A").put("knowID", "k2").put("knowName", "Taking away"))));
        handedIn(app.backend.store(), app.pupil, "h1", 67, 30, "q1", "B", true, "q2", "A", true, "q3", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_knowledgepoint_panel).performClick();
        app.settle(1500);
        assertTrue(app.top() instanceof KnowledgeMapFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("2", "50%", "3")));
    }
}
