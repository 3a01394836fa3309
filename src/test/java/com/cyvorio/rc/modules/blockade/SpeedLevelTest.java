package com.cyvorio.rc.modules.blockade;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.modules.play.PlayThroughFragment2;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

/** A speed-calculation level from the level-map home: grade, era, level list, the player, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SpeedLevelTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.pupil.power = 20;
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /** Opens grade 1's Stone lesson: the level list. */
    private View openLevels() {
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> {
            BlockadeListFragment grades = find(app.activity, BlockadeListFragment.class);
            return grades != null && ((ListView) grades.getView().findViewById(R.id.selfstudy_blockade_list)).getAdapter() != null;
        }));
        ListView grades = find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list);
        grades.performItemClick(null, grades.getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, EraPageFragment.class) != null
                && find(app.activity, EraPageFragment.class).getView().findViewById(R.id.era_item_title) != null));
        View section = find(app.activity, EraPageFragment.class).getView();
        assertEquals("加法", text(section, R.id.era_item_title));
        GridView lessons = section.findViewById(R.id.era_item_gridview);
        lessons.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, MissionListFragment.class) != null && levels().getAdapter().getCount() == 2));
        return levels();
    }

    private GridView levels() {
        return find(app.activity, MissionListFragment.class).getView().findViewById(R.id.mission_list_gridview);
    }

    private View row(int position) {
        return levels().getAdapter().getView(position, null, levels());
    }

    /** Answers each question of the player, right ones as given. */
    private void answer(String... answers) {
        assertTrue(app.waitFor(() -> find(app.activity, PlayThroughFragment2.class) != null));
        PlayThroughFragment2 player = find(app.activity, PlayThroughFragment2.class);
        for (int i = 0; i < answers.length; i++) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("index", String.valueOf(i));
            params.put("questionID", player.getAnswerMap().isEmpty() && i == 0 ? "q1" : "q" + (i + 1));
            params.put("userAnswer", answers[i]);
            params.put("isRight", "true");
            player.onCallMethodImpl("onIndexChange", params);
        }
    }

    @Test
    public void aPassedLevelIsStoredAndShownPassed() {
        openLevels();
        assertEquals("闯关", text(row(0), R.id.mission_list_item_unfinish_btn));
        assertEquals("未开启", text(row(1), R.id.mission_list_item_unfinish_btn));

        row(0).findViewById(R.id.mission_list_item_unfinish_btn).performClick();
        answer("3", "7");
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) != null));
        View result = find(app.activity, ThroughResultFragment.class).getView();
        assertEquals("100", text(result, R.id.through_result_rightrate));
        assertEquals("1名", text(result, R.id.through_result_myrank));
        assertEquals("继续闯关", text(result, R.id.through_continue));
        assertEquals(15, app.pupil.power);

        result.findViewById(R.id.through_continue).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) == null));
        assertTrue(app.waitFor(() -> row(0).findViewById(R.id.mission_list_item_done).getVisibility() == View.VISIBLE));
        assertEquals("100", text(row(0), R.id.mission_list_item_right_rate));
        assertEquals("闯关", text(row(1), R.id.mission_list_item_unfinish_btn));
    }
}
