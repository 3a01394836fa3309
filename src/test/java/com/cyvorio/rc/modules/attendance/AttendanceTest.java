/*
 * Runs the whole app through AppRun with a backend store holding a week of check-in days that each
 * give 10 coins (reward type 2), then opens the check-in page from the level-map home. The tests
 * cover a first check-in that reaches the reward page, the seventh day's bag showing its rewards
 * in a popup for a non-member and nothing for a member on Sunday, and a second check-in on a day
 * already recorded. Each test starts a fresh AppRun and stops it afterwards.
 */
package com.cyvorio.rc.modules.attendance;

import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Checking in from the level map: this week's days, today's check-in and its reward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AttendanceTest {

    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        app = new AppRun();
        // Seven days, one per weekday, each with a single reward of type 2 and count 10;
        // lastDayRewards later replaces index 6.
        JSONArray days = new JSONArray();
        for (int i = 1; i <= 7; i++) {
            days.put(new JSONObject().put("rewardList", new JSONArray().put(new JSONObject().put("rewardType", 2).put("rewardCount", 10))));
        }
        app.backend.store().put("attendance", new JSONObject().put("days", days));
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Logs in, then clicks the attendance button on each BlockadeFragment among the main
     * fragment's children; the settle afterwards gives the check-in page time to open before the
     * tests read app.top().
     */
    private void openCheckIn() {
        MainFragment main = (MainFragment) app.logIn();
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof BlockadeFragment) {
                f.getView().findViewById(R.id.ll_blockade_attendance).performClick();
            }
        }
        app.settle(1500);
    }

    @Test
    public void aPupilChecksInTodayAndGetsItsReward() throws InterruptedException {
        openCheckIn();
        assertTrue(app.top() instanceof AttendanceFragment);
        // The first text on the page must look like a week's range: two two-digit month and day
        // pairs, each joined by a dot, with a dash between the pairs.
        assertTrue(texts(app.top().getView()).get(0).matches("\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d"));
        app.top().getView().findViewById(R.id.iv_attendance_sign_in).performClick();
        app.settle(1000);
        if (app.top() instanceof AttendanceVipGuideFragment) { // on the week's first and last day the members' guide comes first
            // Back closes the guide, and the sign-in button is then clicked again on the check-in
            // page beneath it.
            app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.settle(500);
            app.top().getView().findViewById(R.id.iv_attendance_sign_in).performClick();
        }
        // the reward page's animations repeat without end: the main thread runs task by task until it shows
        for (int i = 0; i < 5000 && !(app.top() instanceof AttendanceRewardFragment); i++) {
            // Runs one queued main-thread task at a time so that the endless animations cannot
            // stop the loop from seeing the reward page; when the queue is empty it sleeps briefly
            // and looks again, and 5000 rounds bound the wait.
            if (!Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(20);
            }
        }
        // Clears the running animations before asserting, so they do not keep going past this
        // point.
        ValueAnimator.clearAllAnimations();
        assertTrue(app.top() instanceof AttendanceRewardFragment);
        // Each day's reward is 10 coins, so the page reads "金币 +10" and the pupil's coins go from
        // 0 to 10.
        assertEquals("金币 +10", texts(app.top().getView()).get(0));
        assertEquals(10, app.pupil.coins);
    }

    /** The week's last day gives power 5 and coins 30. */
    private void lastDayRewards() throws JSONException {
        // Replaces index 6, the seventh day, with two rewards: type 1 with count 5 and type 2 with
        // count 30.
        app.backend.store().object("attendance").getJSONArray("days").put(6, new JSONObject().put("rewardList", new JSONArray()
                .put(new JSONObject().put("rewardType", 1).put("rewardCount", 5))
                .put(new JSONObject().put("rewardType", 2).put("rewardCount", 30))));
    }

    /** Touches the last day's bag on the check-in page: the texts of the popup shown, or null when none shows. */
    private List<String> bagTouched() {
        openCheckIn();
        RecyclerView days = app.top().getView().findViewById(R.id.lv_attendance_days);
        days.scrollToPosition(6);
        assertTrue(app.waitFor(() -> days.findViewHolderForAdapterPosition(6) != null));
        View bag = days.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.fl_attendance_item_2);
        // The latest popup is read before the touch so that a popup left from earlier is not taken
        // for the bag's.
        PopupWindow before = Shadows.shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        bag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        PopupWindow popup = Shadows.shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        // Null covers three cases: no popup at all, the same popup as before the touch, or a popup
        // that is not showing.
        return popup == null || popup == before || !popup.isShowing() ? null : texts(popup.getContentView(), false);
    }

    /** A non-member touching the bag sees the last day's rewards. */
    @Test
    public void theBagTouchedShowsTheLastDaysRewards() throws JSONException {
        lastDayRewards();
        assertEquals(Arrays.asList("5", "30"), bagTouched());
    }

    /** On the week's last day a member's bag shows nothing when touched: the member opens it by checking in. */
    @Test
    public void aMembersBagTouchedOnTheLastDayShowsNothing() throws JSONException {
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        lastDayRewards();
        // Moves the calendar to Sunday of the current Monday-first week and stores it as "today",
        // so the backend reports the week's last day.
        Calendar sunday = Calendar.getInstance();
        sunday.setFirstDayOfWeek(Calendar.MONDAY);
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        app.backend.store().object("attendance").put("today", new SimpleDateFormat("yyyy-MM-dd").format(sunday.getTime()));
        assertEquals(null, bagTouched());
    }

    /** A pupil who checked in today sees the day signed; a second check-in gives nothing. */
    @Test
    public void aDayCheckedInAlreadyShowsSignedAndGivesNoMoreReward() throws JSONException {
        // Records a check-in for today in the store before logging in, so the page opens with the
        // day already signed.
        app.backend.store().record("attendance", app.pupil, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new JSONObject());
        openCheckIn();
        assertTrue(app.top() instanceof AttendanceFragment);
        android.view.View signIn = app.top().getView().findViewById(R.id.iv_attendance_sign_in);
        assertEquals(R.drawable.ic_signed, Shadows.shadowOf(signIn.getBackground()).getCreatedFromResId());
        signIn.performClick();
        app.settle(1000);
        assertEquals("今天已经领过啦，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof AttendanceFragment);
        // Coins stay at 0: the repeated click gives only the toast, and the check-in page stays on
        // top.
        assertEquals(0, app.pupil.coins);
    }
}
