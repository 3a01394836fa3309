/*
 * Tests the class group tab against a store seeded before log-in with classes, accounts, level
 * thresholds and a member list. The first test checks the list of the class's pupils, the members'
 * badge on a row and the card that a clicked row opens. The second logs out and back in as an
 * account from another class and checks that the tab's header follows the new account. Both tests
 * set is_first_start to false before logging in.
 */
package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.base.dialog.StudentInfoDialog;
import com.cyvorio.rc.modules.login.LoginJobsTest;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import backend.Store;

/** The class group tab: the pupil's class, its members ranked by their scores, a member's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ClassGroupTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    @Test
    public void theClassShowsItsMembersByScoreAndAMembersCard() throws Exception {
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "Class 3-2")
                .put("teacherName", "Ms Li").put("classCode", "K32").put("schoolName", "Hill School"));
        // Level thresholds: level 1 from 0 points and level 2 from 100, so the classmate's 120
        // reads Lv.2 on the card.
        app.backend.store().put("levels", new JSONArray().put(new JSONObject().put("gradeID", 1).put("integral", 0))
                .put(new JSONObject().put("gradeID", 2).put("integral", 100)));
        app.pupil.classId = "c1";
        app.pupil.points = 80;
        // The arguments are phone, password and name, as the second test's log-in with them shows.
        Store.Account mate = app.backend.store().addAccount("13800000001", "x", "Mate");
        mate.classId = "c1";
        mate.points = 120;
        // The members list names the classmate's login, which is what gives that row the badge.
        app.backend.store().put("members", new JSONArray().put(mate.loginName));
        PrefsUtils.putBoolean("is_first_start", false);

        app.logIn();
        app.click(R.id.main_tab_classgroup);
        ListView members = app.activity.findViewById(R.id.student_list);
        // The adapter reports three items for the class's two pupils, and the test reads the
        // classmate at position 1.
        assertTrue(app.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3));
        assertTrue(app.waitFor(() -> ((TextView) app.activity.findViewById(R.id.class_code_text)).getText().toString().contains("K32")));

        // the member's row wears the members' badge
        android.view.View mateRow = members.getAdapter().getView(1, null, members);
        assertEquals("Mate", ((TextView) mateRow.findViewById(R.id.rank_student_name_text)).getText().toString());
        android.view.View badge = mateRow.findViewById(R.id.rank_students_vip);
        assertEquals(android.view.View.VISIBLE, badge.getVisibility());
        // A missing background reads as 0, so the check fails on the value instead of throwing.
        assertEquals(R.drawable.is_vip_img, badge.getBackground() == null ? 0 : org.robolectric.Shadows.shadowOf(badge.getBackground()).getCreatedFromResId());

        // Clicks position 1 with no view passed, and idling the main looper then runs the click's
        // work.
        members.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(app.top() instanceof StudentInfoDialog);
        assertEquals("Mate", ((TextView) app.top().getView().findViewById(R.id.student_name_text)).getText().toString());
        assertEquals("120", ((TextView) app.top().getView().findViewById(R.id.integral_text)).getText().toString());
        // The card's level comes from the thresholds stored above.
        assertEquals("Lv.2", ((TextView) app.top().getView().findViewById(R.id.level_text)).getText().toString());
        assertEquals("Hill School", ((TextView) app.top().getView().findViewById(R.id.school_name_text)).getText().toString());
    }

    @Test
    public void aSecondPupilSeesTheirOwnClass() throws Exception {
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "Class 3-2")
                .put("teacherName", "Ms Li").put("classCode", "K32").put("schoolName", "Hill School"));
        app.backend.store().addClass(new JSONObject().put("classId", "c2").put("className", "Class 4-1")
                .put("teacherName", "Mr Wu").put("classCode", "K41").put("schoolName", "Hill School"));
        app.pupil.classId = "c1";
        // addAccount returns the new account, whose class is then set to c2.
        app.backend.store().addAccount("13800000001", "other", "Other").classId = "c2";
        PrefsUtils.putBoolean("is_first_start", false);
        app.logIn();
        app.click(R.id.main_tab_classgroup);
        assertTrue(app.waitFor(() -> app.activity.findViewById(R.id.class_code_text) != null // the class's header comes with its list
                && ((TextView) app.activity.findViewById(R.id.class_code_text)).getText().toString().contains("K32")));

        // Logging out through settings ends on the login choice page, from where the login button
        // is clicked.
        LoginJobsTest.logOut(app);
        app.click(R.id.login_btn);
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_phone_edit)).getEditText().setText("13800000001");
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_password_edit)).getEditText().setText("other");
        app.click(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        app.click(R.id.main_tab_classgroup);
        // The check reads from the new top fragment's view, so it sees the header of the second
        // account's class.
        assertTrue(app.waitFor(() -> app.top().getView().findViewById(R.id.class_code_text) != null
                && ((TextView) app.top().getView().findViewById(R.id.class_code_text)).getText().toString().contains("K41")));
    }
}
