/*
 * Exercises the profile tab and its settings pages through AppRun's fake backend. @Before creates
 * the app and @After stops it. Small helpers read and type into views of the current top fragment
 * and confirm through its title bar icon. Each test seeds the backend store, pupil fields or
 * prefs, drives the pages, and then checks texts, toasts, the current page and the backend's pupil
 * record.
 */
package com.cyvorio.rc.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The profile tab and its settings: growth, name, password, head frame and about. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ProfileJobsTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /**
     * Reads from app.top(), so it only works while the wanted page is on top.
     */
    private String text(int id) {
        return ((TextView) app.top().getView().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((CleanableEditText) app.top().getView().findViewById(id)).getEditText().setText(text);
    }

    /**
     * Assumes the top fragment is a BaseFragment, since its title bar icon is the confirm button.
     */
    private void confirm() {
        ((BaseFragment<?>) app.top()).getTitleBar().getIconView().performClick();
    }

    /** Logs in, opens the profile tab and its settings page. */
    private void openSettings() {
        app.logIn();
        app.click(R.id.main_tab_profile);
        // Settles before tapping settings so the profile page has loaded.
        app.settle(500);
        app.click(R.id.profile_setting);
        assertTrue(app.top() instanceof ModifyUserInfoFragment);
    }

    @Test
    public void theProfileShowsLevelCoinsAndCounts() throws Exception {
        // The levels begin at 0, 100 and 200 points. With 140 points the pupil is in level 2: 140
        // - 100 = 40 out of 200 - 100 = 100, hence "40/100".
        app.pupil.points = 140;
        app.pupil.coins = 55;
        app.backend.store().put("levels", new JSONArray()
                .put(new JSONObject().put("gradeID", 1).put("integral", 0))
                .put(new JSONObject().put("gradeID", 2).put("integral", 100))
                .put(new JSONObject().put("gradeID", 3).put("integral", 200)));
        app.backend.store().put("growup", new JSONObject().put(AppRun.PHONE,
                new JSONObject().put("winCount", 7).put("questionNum", 321)));
        app.logIn();
        app.click(R.id.main_tab_profile);
        // The wait's result is not asserted. If the coins never show, the assertions that follow
        // fail.
        app.waitFor(() -> text(R.id.profile_gold_cnt).equals("55"));
        assertEquals("40/100", text(R.id.profile_score_progress));
        assertEquals("55", text(R.id.profile_gold_cnt));
        assertEquals("7", text(R.id.profile_win));
        assertEquals("321", text(R.id.profile_questionCnt));
        // No count is seeded for this field, so it shows 0.
        assertEquals("0", text(R.id.profile_times));
    }

    @Test
    public void aMemberSeesTheVipBadge() throws Exception {
        // The badge needs both membership and the showVip setting set to "1".
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        app.backend.store().put("config", new JSONObject().put("setting", new JSONArray()
                .put(new JSONObject().put("key", "showVip").put("value", "1"))));
        app.logIn();
        app.click(R.id.main_tab_profile);
        TextView name = app.top().getView().findViewById(R.id.profile_username);
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertTrue(app.waitFor(() -> name.getCompoundDrawables()[2] != null));
    }

    @Test
    public void thePupilChangesTheName() {
        openSettings();
        app.click(R.id.modify_info_name);
        type(R.id.modify_username_usernameEdt, "Pupilb");
        confirm();
        // On success the app returns to the settings page, and the backend's pupil record holds
        // the new name.
        assertTrue(app.waitFor(() -> app.top() instanceof ModifyUserInfoFragment));
        assertEquals("Pupilb", app.pupil.userName);
        app.settle(300);
        assertEquals("Pupilb", text(R.id.modify_info_name));
    }

    @Test
    public void withLiveCoursesHiddenTheProfileReloadsOnReturn() {
        // With showCourse set to 0, returning to the main page must reload the profile.
        PrefsUtils.putInt("showCourse", 0);
        openSettings();
        // The coins change on the backend after the profile has loaded. The 77 shown later can
        // only come from a reload.
        app.pupil.coins = 77;
        ((BaseFragment<?>) app.top()).finish();
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment && text(R.id.profile_gold_cnt).equals("77")));
    }

    @Test
    public void theAboutPageShowsTheManifestsVersion() {
        openSettings();
        app.click(R.id.modify_info_about);
        assertTrue(app.top() instanceof AboutFragment);
        assertEquals("V1.0.0", text(R.id.about_version));
    }

    @Test
    public void aRefusedNameKeepsThePage() throws Exception {
        // "badname" contains the listed word "bad".
        app.backend.store().put("illegalWords", new JSONArray().put("bad"));
        openSettings();
        app.click(R.id.modify_info_name);
        type(R.id.modify_username_usernameEdt, "badname");
        confirm();
        assertTrue(app.waitFor(() -> "姓名不可用".equals(ShadowToast.getTextOfLatestToast())));
        // The name page stays open and the backend name keeps its original value.
        assertTrue(app.top() instanceof ModifyUsernameFragment);
        assertEquals("Pupil", app.pupil.userName);
    }

    /**
     * Types the given old password and the same new password twice.
     */
    private void changePassword(String old) {
        openSettings();
        app.click(R.id.modify_info_password);
        type(R.id.source_password, old);
        type(R.id.new_password, "secret2");
        type(R.id.secondary_password, "secret2");
        confirm();
    }

    @Test
    public void thePupilChangesThePasswordAndKeepsTheNewToken() {
        changePassword(AppRun.PASSWORD);
        assertTrue(app.waitFor(() -> app.top() instanceof ModifyUserInfoFragment));
        assertEquals("secret2", app.pupil.password);
        // The stored current_account pref must equal the token the backend now holds for the
        // pupil.
        assertEquals(app.pupil.token, PrefsUtils.getString("current_account", ""));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        changePassword("wrong1");
        assertTrue(app.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(app.top() instanceof ChangePasswordFragment);
        assertEquals(AppRun.PASSWORD, app.pupil.password);
    }

    @Test
    public void thePupilChoosesAnOwnedHeadFrame() throws Exception {
        // f1 is free, and f2 lists the pupil's phone among its owners.
        app.backend.store().load(new JSONObject().put("frames", new JSONArray()
                .put(new JSONObject().put("frameId", "f1").put("name", "Star").put("image", "star.png").put("free", true))
                .put(new JSONObject().put("frameId", "f2").put("name", "Moon").put("image", "moon.png") // a data file's owners hold none
                        .put("owners", new JSONArray().put(AppRun.PHONE)))));
        openSettings();
        app.click(R.id.modify_info_frame);
        HeadFrameFragment frames = (HeadFrameFragment) app.top();
        RecyclerView list = frames.getView().findViewById(R.id.head_frame_list);
        assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() == 2));
        // The RecyclerView only creates view holders after it has been measured and laid out.
        // Without this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Tapping item 1 must leave the frame page open.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.settle(300);
        assertTrue(app.top() == frames);
        // Tapping item 0 closes the page and stores f1's image under a key made of headPhotoFrame
        // and the pupil's token.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(app.waitFor(() -> !(app.top() instanceof HeadFrameFragment)));
        assertEquals("star.png", PrefsUtils.getString("headPhotoFrame" + app.pupil.token, ""));
        // Closing the frame page goes back to a page other than the main one.
        assertFalse(app.top() instanceof MainFragment);
    }
}
