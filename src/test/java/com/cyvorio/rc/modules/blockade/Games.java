/*
 * Shared helpers for the game tests. They fill the AppRun backend store with a home grid and a
 * grade of levels, walk the UI from login through the grade list, the section page and the level
 * list, and answer a player's questions by calling its script bridge. find searches the activity's
 * fragments and their children depth-first, and the other lookups read or click text views by id
 * or by text. openLevels expects home and levels to have been stored first, because it checks for
 * the section "加法" and a level list of exactly two levels.
 */
package com.cyvorio.rc.modules.blockade;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test support of the games: the stand-in's input of levels and a way through the level-map home. */
public class Games {

    /** Gives the home's cells (1 speed levels, arena when isArena is 1; 2 training planet). */
    public static void home(AppRun app, int isArena) throws JSONException {
        // Cell index 1 in group a holds the speed levels and index 2 in group b the training; only
        // the first cell gets isArena.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 1).put("group", "a").put("name", "速算闯关").put("isArena", isArena))
                .put(new JSONObject().put("index", 2).put("group", "b").put("name", "趣味训练"))));
    }

    /** A question "a+b=" whose right answer is the sum. */
    public static JSONObject question(String id, int a, int b) throws JSONException {
        // For example, question("q1", 1, 2) gives the text "1+2=" and the right answer "3", stored
        // as a string.
        return new JSONObject().put("questionID", id).put("question", a + "+" + b + "=").put("rightAnswer", String.valueOf(a + b));
    }

    /** Grade 1 with one Stone lesson of levels m1, m2 (two questions each) and one Bronze lesson of level b1. */
    public static void levels(AppRun app) throws JSONException {
        // Stone holds group g1 with lesson u1 and levels m1 and m2, so the level list later has
        // two rows; Bronze holds group g2 with lesson u2 and the one-question level b1.
        app.backend.store().put("blockade", new JSONArray().put(new JSONObject().put("grade", "1").put("gradeName", "一年级")
                .put("Stone", new JSONArray().put(group("g1", "加法", "u1", "10以内加法",
                        level("m1", "第1关", question("q1", 1, 2), question("q2", 3, 4)),
                        level("m2", "第2关", question("q3", 2, 2), question("q4", 5, 4)))))
                .put("Bronze", new JSONArray().put(group("g2", "进位加法", "u2", "20以内加法",
                        level("b1", "第1关", question("q5", 9, 9)))))));
    }

    /**
     * Nests two layers: the group's list holds one lesson, and that lesson's list holds the given
     * levels in order.
     */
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
        // Waits until the grid has more children than the cell index before clicking; the click's
        // result is not checked.
        View home = app.logIn().getView();
        BlockadeGridView grid = home.findViewById(R.id.gl_blockade_grid);
        app.waitFor(() -> grid.getChildCount() > cell);
        grid.getChildAt(cell).performClick();
        app.settle(300);
    }

    /** Opens grade 1's first Stone lesson from the home: the level list. */
    public static GridView openLevels(AppRun app) {
        openCell(app, 0);
        // The grade list counts as ready only once the fragment exists and its list has an
        // adapter.
        assertTrue(app.waitFor(() -> find(app.activity, BlockadeListFragment.class) != null
                && ((ListView) find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list)).getAdapter() != null));
        ListView grades = find(app.activity, BlockadeListFragment.class).getView().findViewById(R.id.selfstudy_blockade_list);
        // Position getHeaderViewsCount() is the first row after any headers, which is grade 1, the
        // only grade stored.
        grades.performItemClick(null, grades.getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, EraPageFragment.class) != null
                && find(app.activity, EraPageFragment.class).getView().findViewById(R.id.era_item_title) != null));
        View section = find(app.activity, EraPageFragment.class).getView();
        assertEquals("加法", text(section, R.id.era_item_title));
        ((GridView) section.findViewById(R.id.era_item_gridview)).performItemClick(null, 0, 0);
        // A count of two means levels m1 and m2 have loaded.
        assertTrue(app.waitFor(() -> find(app.activity, MissionListFragment.class) != null && levelList(app).getAdapter().getCount() == 2));
        return levelList(app);
    }

    private static GridView levelList(AppRun app) {
        return find(app.activity, MissionListFragment.class).getView().findViewById(R.id.mission_list_gridview);
    }

    /** The level list's row at position, as it draws now. */
    public static View levelRow(AppRun app, int position) {
        // Asks the adapter for a new row with no convert view, so the row shows the data as it is
        // at the call rather than a recycled state.
        return levelList(app).getAdapter().getView(position, null, levelList(app));
    }

    /** Answers the questions of the player of type in turn, as its page's script reports them. */
    public static void answer(AppRun app, Class<? extends WebQuestionFragment<?>> type, String... answers) {
        assertTrue(app.waitFor(() -> find(app.activity, type) != null));
        app.settle(700); // a pupil takes a moment: the player's first hints come and go
        WebQuestionFragment<?> player = find(app.activity, type);
        // Questions come from the player's arguments in the same order as the answers; there must
        // be at least as many questions as answers, or get throws.
        List<Question> questions = ((HomeworkDetail2) player.getArguments().getSerializable("bundle_args_homework_info")).questions;
        for (int i = 0; i < answers.length; i++) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("index", String.valueOf(i));
            params.put("questionID", questions.get(i).questionId);
            params.put("userAnswer", answers[i]);
            // isRight is worked out here by comparing strings with the right answer; for example,
            // "3" against q1's "3" gives "true".
            params.put("isRight", String.valueOf(answers[i].equals(questions.get(i).rightAnswer)));
            // Each answer goes in as an "onIndexChange" call carrying its index, question ID,
            // answer and correctness.
            player.onCallMethodImpl("onIndexChange", params);
        }
    }

    /** The shown fragment of type, among the activity's and their children; null when none. */
    public static <T> T find(FragmentActivity activity, Class<T> type) {
        // Goes through each top-level fragment in order and returns the first match, searching
        // depth-first.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            T found = find(fragment, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(Fragment fragment, Class<T> type) {
        // A fragment that is not added counts as absent, and its children are not searched either.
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

    /** Whether a shown text view under view holds text. */
    public static boolean shows(View view, String text) {
        // Only visible text views count, and their whole text must match exactly.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the shown view under view whose text is text; false when none. */
    public static boolean clickText(View view, String text) {
        // Returns performClick's result for the first match; the search over siblings stops at the
        // first true.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
