package com.cyvorio.rc.modules.correctnotebook;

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

/** The wrong-answer notebook from the homework tab: the wrong answers handed in, corrected or not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CorrectNotebookTest {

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
    public void theNotebookCountsTheWrongAnswersHandedIn() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths", choice("q1", "B"), choice("q2", "A"),
                choice("q3", "A")).put("subject", 0)));
        handedIn(app.backend.store(), app.pupil, "h1", 33, 30, "q1", "B", true, "q2", "B", false, "q3", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        assertTrue(app.top() instanceof CorrectNotebookTotalFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("待改正：2道", "作业错题：2道", "2道题")));
    }
}
