package com.cyvorio.rc.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.dialog.GoldCoinRewardDialog;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.MainFragment;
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

import backend.Store;

/**
 * The homework tab from the start: the homework that the pupil's class teacher assigned, done in
 * the player and handed in, then shown done with its rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeworkTest {

    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        app = new AppRun();
        Store store = app.backend.store();
        store.addClass(new JSONObject().put("classId", "c1").put("className", "Class 1").put("teacherName", "Ms Li"));
        app.pupil.classId = "c1";
    }

    @After
    public void stop() {
        app.stop();
    }

    static JSONObject homework(String id, String name, JSONObject... questions) throws JSONException {
        return new JSONObject().put("homeworkId", id).put("classId", "c1").put("homeworkType", 0).put("subject", 1)
                .put("sectionName", name).put("pubTime", System.currentTimeMillis() / 1000).put("endTime", -1)
                .put("coins", 5).put("questions", new JSONArray(questions));
    }

    static JSONObject choice(String id, String right) throws JSONException {
        return new JSONObject().put("questionID", id).put("questionType", 1).put("question", "1+1=?")
                .put("homeworkType", "Unit 1")
                .put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"" + right + "\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"1\"},{\"code\":\"B\",\"item\":\"2\"}]");
    }

    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private HomeworkFragment openTab() {
        MainFragment main = (MainFragment) app.logIn();
        main.getView().findViewById(R.id.main_tab_homework).performClick();
        app.settle(1500);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeworkFragment) {
                return (HomeworkFragment) f;
            }
        }
        return null;
    }

    /** Clicks the list's row (headers not counted). */
    static void clickRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aHomeworkIsListedDoneAndHandedIn() throws JSONException {
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Undone maths", choice("q1", "B"))));
        HomeworkFragment tab = openTab();
        assertTrue(texts(tab.getView()).containsAll(List.of("Undone maths", "解答", "Ms Li布置")));

        clickRow(listOf(tab.getView()), 0);
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkDetailUndoneFragment);
        app.click(R.id.tv_goto_homework);
        app.settle(2000);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        withText(app.top().getView(), "完成提交").performClick();
        app.waitFor(() -> app.top() instanceof GoldCoinRewardDialog);

        assertEquals(100, app.backend.store().recorded("handIn", app.pupil, "h1").getInt("rightRate"));
        assertEquals(5, app.pupil.coins);
        assertTrue(texts(app.top().getView()).contains("+5"));
        List<String> shown = new ArrayList<>();
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            shown.addAll(f instanceof HomeworkNewOverviewFragment ? texts(f.getView()) : List.of());
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("第1名", "满分，你真棒！", "+1")));
        assertTrue(texts(tab.getView()).contains("100"));
    }
}
