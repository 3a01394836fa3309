package com.cyvorio.rc.modules.idiom;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The training planet (the home's second cell): its servants, and through the first the maths maps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TrainingPlanetTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        app.backend.store().put("servants", new JSONArray()
                .put(new JSONObject().put("index", "1").put("name", "奥数地图"))
                .put(new JSONObject().put("index", "3").put("name", "成语")));
        app.backend.store().put("maps", new JSONArray()
                .put(new JSONObject().put("mapId", "1").put("title", "星际穿越").put("state", 1).put("totalNum", 2)
                        .put("levels", new JSONArray().put(new JSONObject().put("levelId", "s1").put("levelNo", "1"))
                                .put(new JSONObject().put("levelId", "s2").put("levelNo", "2")))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    @Test
    public void theMathsMapServantOpensALocalMapFromTheMapList() {
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 2));
        GridView servants = find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan);
        servants.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, SelectMapFragment.class) != null && maps().getAdapter() != null
                && maps().getAdapter().getCount() >= 1));
        maps().performItemClick(null, maps().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, GameMapFragment.class) != null));
        assertEquals("1", ((com.cyvorio.rc.base.bean.MapDetailResult) find(app.activity, GameMapFragment.class)
                .getArguments().getSerializable("args_mapDetailInfo")).mapInfo.mapId);
    }

    @Test
    public void theIdiomServantShowsTheIdiomPackages() throws Exception {
        app.backend.store().put("idiomPackages", new JSONArray()
                .put(new JSONObject().put("id", "p1").put("name", "四字成语").put("status", "1").put("totalProgress", 10)));
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 2));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 1, 0);
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMainFragment.class) != null
                && ((ListView) find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter() != null
                && ((ListView) find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter().getCount() >= 1));
    }

    private ListView maps() {
        return firstList(find(app.activity, SelectMapFragment.class).getView());
    }

    private static ListView firstList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
