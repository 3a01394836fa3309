/*
 * Checks the knowledge map pages reached from the homework tab's knowledge-point panel. Each test
 * puts in homework whose questions carry knowID and knowName. It records hand-ins through
 * HomeworkTest.handedIn, marking each question right or wrong, then opens the map and reads the
 * text back from the views. The tests also follow the map's links. A tap on the ring chart, then a
 * list row, leads to the class's rank at one point. The show-all link leads to the list by unit.
 * The title panel leads to another grade's map. chartOf finds the ring by walking the view tree.
 */
package com.cyvorio.rc.modules.homework.analysis;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.clickRow;
import static com.cyvorio.rc.modules.homework.HomeworkTest.handedIn;
import static com.cyvorio.rc.modules.homework.HomeworkTest.homework;
import static com.cyvorio.rc.modules.homework.HomeworkTest.listOf;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CircleChart;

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

import backend.Store;

/** The knowledge map from the homework tab: each knowledge point's rate over the answers handed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class KnowledgeMapTest {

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

    @Test
    public void theMapRatesEachKnowledgePointHandedIn() throws JSONException {
        // Three questions on two knowledge points: "Adding" (k1) twice and "Taking away" (k2)
        // once.
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths",
                choice("q1", "B").put("knowID", "k1").put("knowName", "Adding"),
                choice("q2", "A").put("knowID", "k1").put("knowName", "Adding"),
                choice("q3", "A").put("knowID", "k2").put("knowName", "Taking away"))));
        // After store, pupil and homework id come a rate of 67 and a time of 30, then one triple
        // per question: id, answer and whether it was right. Here q1 and q2 are right and q3 is
        // wrong, so k1 is 2 of 2 and k2 is 0 of 1.
        handedIn(app.backend.store(), app.pupil, "h1", 67, 30, "q1", "B", true, "q2", "A", true, "q3", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_knowledgepoint_panel).performClick();
        app.settle(1500);
        assertTrue(app.top() instanceof KnowledgeMapFragment);
        // "2" and "3" match the two points and three questions handed in. "50%" matches the mean
        // of the two point rates, 100% and 0%.
        assertTrue(texts(app.top().getView()).containsAll(List.of("2", "50%", "3")));
    }

    /** A slice of the map lists its knowledge points; a point opens the class's rank there. */
    @Test
    public void aPointOfTheMapRanksTheClassAtIt() throws JSONException {
        Store store = app.backend.store();
        store.put("homework", new JSONArray().put(homework("h1", "Maths",
                choice("q1", "B").put("knowID", "k1").put("knowName", "Adding"),
                choice("q2", "A").put("knowID", "k1").put("knowName", "Adding"))));
        // A classmate in class "c1", so the rank page has two pupils to order.
        Store.Account mate = store.addAccount("13900000000", "x", "Mate");
        mate.classId = "c1";
        // The classmate got both Adding questions right (100), while the pupil got one of two
        // (50). At this point the pupil therefore ranks second.
        handedIn(store, mate, "h1", 100, 30, "q1", "B", true, "q2", "A", true);
        handedIn(store, app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_knowledgepoint_panel).performClick();
        app.settle(1500);
        // the one point's grade takes most of the ring (each empty grade keeps a small slice from the
        // top on, clockwise): a tap on the ring's bottom selects it
        View chart = chartOf(app.top().getView());
        // The ring's thickness is taken as a sixth of the chart's shorter side. y is the vertical
        // centre plus the radius, less that thickness: a point inside the ring, straight below the
        // centre. For example, a 600 by 600 chart gives ring 100 and y = 300 + 300 - 100 = 500, at
        // x = 300.
        float ring = Math.min(chart.getWidth(), chart.getHeight()) / 6f;
        float y = chart.getHeight() / 2f + Math.min(chart.getWidth(), chart.getHeight()) / 2f - ring;
        // A down and then an up at the same point form the tap the chart reads as picking a slice.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.getWidth() / 2f, y, 0));
        app.settle(500);
        // The picked slice's list holds its one point, Adding, in row 0.
        clickRow(listOf(app.top().getView()), 0);
        app.settle(1500);
        assertTrue(app.top() instanceof KnowledgeRankFragment);
        // The rank page names the point, ranks the pupil second at 50% and the classmate at 100%,
        // and shows the text counting two questions for the point.
        assertTrue(texts(app.top().getView()).containsAll(List.of("Adding", "Pupil", "第2名", "50%", "本知识点进行了2道题", "Mate", "100%")));
        assertEquals(View.GONE, app.top().getView().findViewById(R.id.iv_knowledge_rank_vip).getVisibility());
        ListView list = listOf(app.top().getView());
        // The last row of the rank list is its footer, whose only text counts the two students.
        assertEquals(List.of("共2位学生"), texts(list.getAdapter().getView(list.getCount() - 1, null, list), false));
    }

    /** All the points handed in, under their units; a point opens its rank. */
    @Test
    public void allThePointsAreListedByUnit() throws JSONException {
        // q2 carries "Unit 2" in its own homeworkType, and q1 carries no unit. The page is
        // expected to show "Unit 1" as well.
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths",
                choice("q1", "B").put("knowID", "k1").put("knowName", "Adding"),
                choice("q2", "A").put("knowID", "k2").put("knowName", "Taking away").put("homeworkType", "Unit 2"))));
        handedIn(app.backend.store(), app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_knowledgepoint_panel).performClick();
        app.settle(1500);
        app.click(R.id.tv_analysis_show_all);
        app.settle(1500);
        assertTrue(app.top() instanceof KnowledgeListFragment);
        ListView list = listOf(app.top().getView());
        List<String> rows = new java.util.ArrayList<>();
        // Each row is built through the adapter by position, so rows off screen are read too.
        for (int i = 0; i < list.getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list), false));
        }
        assertTrue(rows.toString(), rows.containsAll(List.of("Unit 1", "Adding", "Unit 2", "Taking away")));
        // With one row per unit heading and one per point, index 3 is expected to be "Taking
        // away".
        clickRow(list, 3);
        app.settle(1500);
        assertTrue(app.top() instanceof KnowledgeRankFragment);
        // The pupil is alone, so ranks first, and got that point's only question wrong, so 0%.
        assertTrue(texts(app.top().getView()).containsAll(List.of("Taking away", "第1名", "0%")));
    }

    /** The map opens at the pupil's grade; another grade picked shows the homework of that grade, its list too. */
    @Test
    public void anotherGradePickedShowsItsOwnMap() throws JSONException {
        // The pupil is in grade 3. h1 has no grade of its own, and h2 is marked grade 2.
        app.pupil.grade = 3;
        app.backend.store().put("homework", new JSONArray()
                .put(homework("h1", "Maths", choice("q1", "B").put("knowID", "k1").put("knowName", "Adding")))
                .put(homework("h2", "Old maths", choice("q2", "A").put("knowID", "k2").put("knowName", "Counting")).put("grade", 2)));
        // h1 is all right (100) and h2 all wrong (0), so each grade's map has a different rate to
        // tell them apart.
        handedIn(app.backend.store(), app.pupil, "h1", 100, 30, "q1", "B", true);
        handedIn(app.backend.store(), app.pupil, "h2", 0, 30, "q2", "B", false);
        HomeworkFragment tab = HomeworkTest.openTab(app);
        tab.getView().findViewById(R.id.homework_header_knowledgepoint_panel).performClick();
        app.settle(1500);
        // The map opens at the pupil's grade, with its label and h1's 100%.
        assertTrue(texts(app.top().getView()).containsAll(List.of("三年级", "100%")));
        // The title panel opens the grade list, and row 1 is expected to be grade 2, as the label
        // checked below shows.
        app.click(R.id.ll_analysis_title_panel);
        app.settle(500);
        clickRow(listOf(app.top().getView()), 1);
        app.settle(1500);
        assertTrue(app.top() instanceof KnowledgeMapFragment);
        assertTrue(texts(app.top().getView()).toString(), texts(app.top().getView()).containsAll(List.of("二年级", "0%")));
        // h1's 100% is gone, so the map holds only grade 2's homework.
        assertFalse(texts(app.top().getView()).contains("100%"));
        // all that grade's points, none of another's
        app.click(R.id.tv_analysis_show_all);
        app.settle(1500);
        List<String> rows = HomeworkTest.rows(listOf(app.top().getView()));
        assertTrue(rows.toString(), rows.contains("Counting") && !rows.contains("Adding"));
    }

    /**
     * Depth-first search for the first CircleChart, checking the view itself and then each child
     * in order. The loop condition tests for a ViewGroup before every cast. It returns null when
     * there is no chart.
     */
    private static View chartOf(View view) {
        if (view instanceof CircleChart) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = chartOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
