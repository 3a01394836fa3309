/*
 * Shows the live-course guide dialog in a bare NavigateActivity with a recommended course built
 * from JSON. It checks the course name and the unlock text, then how the dialog reacts to back and
 * to its close button. show builds the argument bundle, attaches the dialog and idles the main
 * looper, so the dialog's view exists before any test reads it.
 */
package com.cyvorio.rc.modules.ability.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.base.bean.AbilityHomeInfo;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live-course guide names the recommended course and when it unlocks; only its close button leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AbilityLiveGuideDialogTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set-up activity to
     * show the dialog in.
     */
    private final NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();

    private AbilityLiveGuideDialog show(int remainderSeconds) throws JSONException {
        Bundle args = new Bundle();
        // The argument key is used as it stands; the course is built from JSON with courseName and
        // remainderTime, the latter in seconds.
        args.putSerializable("recommand_course_key", new AbilityHomeInfo.RecommendCourse(
                new JSONObject().put("courseName", "Clever counting").put("remainderTime", remainderSeconds)));
        AbilityLiveGuideDialog guide = BaseFragment.newFragment(activity, AbilityLiveGuideDialog.class);
        guide.setArguments(args);
        activity.showFragment(guide);
        // Runs the queued main-thread work so the fragment transaction completes and getView
        // returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static String time(AbilityLiveGuideDialog guide) {
        return ((TextView) guide.getView().findViewById(R.id.live_course_time_txt)).getText().toString();
    }

    /** The page's looping animations would otherwise run on into the next tests. */
    @After public void stopAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    @Test public void theGuideShowsTheCourseAndStaysUntilClosed() throws JSONException {
        // 3 * 86400 + 600 is three days and ten minutes; the expected text carries only the 3, so
        // the leftover minutes are not shown.
        AbilityLiveGuideDialog guide = show(3 * 86400 + 600);
        assertEquals("Clever counting", ((TextView) guide.getView().findViewById(R.id.live_course_name_txt)).getText().toString());
        assertEquals("3 解锁直播课", time(guide));

        // onKeyDown returning true means back was consumed, yet the guide stays shown; only
        // btn_close, taken from another R class, hides it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(guide.isShown());
        guide.getView().findViewById(com.cyvorio.dotread.R.id.btn_close).performClick();
        assertFalse(guide.isShown());
    }

    @Test public void lessThanADayLeftReadsAsOneLessonPerUnlock() throws JSONException {
        // 5 * 3600 is five hours, less than a day, which gives the one-lesson-per-unlock text
        // instead of a day count.
        assertEquals("每次解锁一节直播课", time(show(5 * 3600)));
    }
}
