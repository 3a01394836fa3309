/*
 * Parses a lesson with three knowledge points and binds them through BasicExerciseAdapter, then
 * checks each row. A point with stars shows its rating bar and a stroked dot. An open point with
 * zero stars gets a solid dot. A point with isLock 1 shows the lock, hides the stars and gets the
 * grey dot, and as the last row it also hides its bottom line.
 */
package com.cyvorio.rc.modules.living;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.LessonDetail;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A lesson's knowledge points: a locked one shows its lock, an open one its stars, and the dot tells started from not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BasicExerciseAdapterTest {

    /**
     * Builds one entry of the knows array from the three fields the test varies; lock is 1 for
     * locked and 0 for open.
     */
    private static JSONObject know(String name, int star, int lock) throws JSONException {
        return new JSONObject().put("name", name).put("star", star).put("isLock", lock);
    }

    /**
     * The Robolectric shadow reports which drawable resource the dot's background was created
     * from, so rows are compared by resource id rather than by pixels.
     */
    private static int dot(View row) {
        return shadowOf(row.findViewById(R.id.iv_nav_dot).getBackground()).getCreatedFromResId();
    }

    @Test public void eachPointShowsItsLockOrStars() throws JSONException {
        LessonDetail lesson = new LessonDetail();
        lesson.parse(new JSONObject().put("data", new JSONObject().put("lesson", new JSONObject()
                .put("knows", new JSONArray().put(know("Halves", 2, 0)).put(know("Thirds", 0, 0)).put(know("Quarters", 0, 1))))));
        // The adapter is fed lesson.knowList, so positions 0, 1 and 2 follow the JSON array order:
        // Halves, Thirds, Quarters.
        BasicExerciseAdapter adapter = new BasicExerciseAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(lesson.knowList);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View done = adapter.getView(0, null, parent);
        assertEquals("Halves", ((TextView) done.findViewById(R.id.tv_know_name)).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.rb_know_star).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.iv_know_lock).getVisibility());
        assertEquals(R.drawable.icon_dot_stroke_color_b2e757, dot(done));
        assertEquals(View.VISIBLE, done.findViewById(R.id.v_line_b).getVisibility());

        // Thirds is open with zero stars, and that case gives the solid dot instead of the stroked
        // one.
        assertEquals(R.drawable.icon_dot_solid_color_b2e757, dot(adapter.getView(1, null, parent)));

        View locked = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_know_lock).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.rb_know_star).getVisibility());
        assertEquals(R.drawable.icon_dot_color_d6dfe6, dot(locked));
        // the last point ends the list without a divider
        assertEquals(View.GONE, locked.findViewById(R.id.v_line_b).getVisibility());
    }
}
