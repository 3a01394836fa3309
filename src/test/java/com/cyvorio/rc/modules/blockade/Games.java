package com.cyvorio.rc.modules.blockade;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test support of the games: the stand-in's input of levels and a way through the level-map home. */
public class Games {

    /** Gives the home's cells (1 speed levels, arena when isArena is 1; 2 training planet). */
    public static void home(AppRun app, int isArena) throws JSONException {
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 1).put("group", "a").put("name", "速算闯关").put("isArena", isArena))
                .put(new JSONObject().put("index", 2).put("group", "b").put("name", "趣味训练"))));
    }

    /** A question "a+b=" whose right answer is the sum. */
    public static JSONObject question(String id, int a, int b) throws JSONException {
        return new JSONObject().put("questionID", id).put("question", a + "+" + b + "=").put("rightAnswer", String.valueOf(a + b));
    }

    /** Grade 1 with one Stone lesson of levels m1, m2 (two questions each) and one Bronze lesson of level b1. */
    public static void levels(AppRun app) throws JSONException {
        app.backend.store().put("blockade", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("Stone", new JSONArray().put(group("g1", "加法", "u1", "10以内加法",
                        level("m1", "第1关", question("q1", 1, 2), question("q2", 3, 4)),
                        level("m2", "第2关", question("q3", 2, 2), question("q4", 5, 4)))))
                .put("Bronze", new JSONArray().put(group("g2", "进位加法", "u2", "20以内加法",
                        level("b1", "第1关", question("q5", 9, 9)))))));
    }

    private static JSONObject group(String id, String name, String lessonId, String lessonName, JSONObject... levels) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject level : levels) {
            list.put(level);
        }
        return new JSONObject().put("courseSectionID", id).put("sectionName", name).put("list", new JSONArray()
                .put(new JSONObject().put("courseSectionID", lessonId).put("sectionName", lessonName).put("list", list)));
    }

    private static JSONObject level(String id, String name, JSONObject... questions) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject question : questions) {
            list.put(question);
        }
        return new JSONObject().put("courseSectionID", id).put("sectionName", name).put("questions", list);
    }

    /** Logs in and clicks the home's cell of index (0 the first). */
    public static void openCell(AppRun app, int cell) {
        View home = app.logIn().getView();
        BlockadeGridView grid = home.findViewById(R.id.gl_blockade_grid);
        app.waitFor(() -> grid.getChildCount() > cell);
        grid.getChildAt(cell).performClick();
        app.settle(300);
    }

    /** The shown fragment of type, among the activity's and their children; null when none. */
    public static <T> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            T found = find(fragment, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(Fragment fragment, Class<T> type) {
        if (type.isInstance(fragment) && fragment.isAdded()) {
            return type.cast(fragment);
        }
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
