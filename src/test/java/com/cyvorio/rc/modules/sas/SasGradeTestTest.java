package com.cyvorio.rc.modules.sas;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The adaptive study from the training planet: a grade, its textbook, and the grade test that the grade asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SasGradeTestTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aGradeWithATestIsPlayedAfterTheTextbookIsChosenAndMarked() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        app.backend.store().put("sasTests", new JSONArray().put(new JSONObject().put("grade", "1")
                .put("questions", new JSONArray().put(Games.question("t1", 2, 3)).put(Games.question("t2", 4, 4)))));
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);

        assertTrue(app.waitFor(() -> app.top() instanceof SasGradeListFragment && list().getAdapter() != null && list().getCount() > 0));
        assertEquals("一年级", ((android.widget.TextView) list().getAdapter().getView(list().getHeaderViewsCount(), null, list())
                .findViewById(R.id.sas_test_grade_name)).getText().toString());
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasSelectGradeFragment && list().getAdapter() != null && list().getCount() > 0));
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "确认")));
        Games.clickText(app.top().getView(), "确认");

        assertTrue(app.waitFor(() -> app.top() instanceof SasTestGuideFragment));
        app.click(R.id.sas_go_test);
        assertTrue(app.waitFor(() -> find(app.activity, PlaySceneFragment.class) != null && played() != null));
        assertEquals(2, played().questions.size());

        Games.answer(app, SasHomeworkFragment.class, "5", "9");
        assertTrue(app.waitFor(() -> find(app.activity, SasResultFragment.class) != null));
        assertEquals(50f, ((com.cyvorio.rc.base.bean.ExerciseResult) find(app.activity, SasResultFragment.class).getArguments()
                .getSerializable("bundle_args_result_info")).rightRate, 0f);
    }

    @Test
    public void aGradeWithoutATestOpensItsPuzzle() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "6").put("name", "学练赛")));
        app.backend.store().put("sasBooks", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("list", new JSONArray().put(new JSONObject().put("jiaocaiID", 7).put("name", "人教版")))));
        app.backend.store().put("sasPuzzles", new JSONArray().put(new JSONObject().put("puzzleID", "1").put("puzzleName", "小熊")
                .put("pieceRow", 3).put("pieceColumn", 4).put("powerSlot", 10).put("typeList", new JSONArray()
                        .put(new JSONObject().put("typeName", "预习关卡").put("powerUnit", 2).put("isTarget", 1)))));
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasGradeListFragment && list().getAdapter() != null && list().getCount() > 0));
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> app.top() instanceof SasSelectGradeFragment && list().getAdapter() != null && list().getCount() > 0));
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "确认")));
        Games.clickText(app.top().getView(), "确认");

        assertTrue(app.waitFor(() -> app.top() instanceof SasMainFragment && app.backend.asked("/sas/puzzle") > 0));
        assertTrue(app.waitFor(() -> Games.shows(app.top().getView(), "预习关卡")));
        assertTrue(Games.shows(app.top().getView(), "一年级"));
    }

    private ListView list() {
        return (ListView) app.top().getView().findViewById(R.id.sas_grade_list);
    }

    private HomeworkDetail2 played() {
        for (android.support.v4.app.Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner.getArguments() != null && inner.getArguments().getSerializable("bundle_args_homework_info") instanceof HomeworkDetail2) {
                    return (HomeworkDetail2) inner.getArguments().getSerializable("bundle_args_homework_info");
                }
            }
        }
        return null;
    }
}
