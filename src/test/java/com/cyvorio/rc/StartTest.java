/*
 * Starts the app under Robolectric with App as the application. Each test gets a fresh AppRun
 * before it and stops it after, so no login or stored state carries over to the next test. The
 * tests check four things: the splash gives way to login selection once the main looper has run;
 * logging in lands on MainFragment holding the pupil's user id; a stored live-course tab falls
 * back to homework when courses are hidden; and a wrong password ends in a dialog carrying the
 * backend's own message.
 */
package com.cyvorio.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.login.SelectLoginFragment;
import com.cyvorio.rc.modules.login.SplashFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: MainActivity opens the splash, which goes on to the login for a new pupil; the
 * login asks the backend (the stand-in on this machine, through environment 4's hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartTest {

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
    public void theSplashGoesOnToTheLogin() {
        app.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(app.top() instanceof SplashFragment);

        // Runs the main looper's tasks due within three seconds, so the splash's delayed move to
        // the login has run before the next check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(app.top() instanceof SelectLoginFragment);
    }

    @Test
    public void aPupilLogsInAndTheMainPageOpens() {
        assertTrue(app.logIn() instanceof MainFragment);
        // The signed-in user held by BaseApp must be the pupil AppRun logged in with.
        assertEquals(app.pupil.userId, BaseApp.getUserInfo().userId);
    }

    @Test
    public void withLiveCoursesHiddenAStoredLiveCourseTabOpensHomework() {
        PrefsUtils.putInt("showCourse", 0);
        // The key ends in the user id, so it has to be written for this pupil before logIn reads
        // it.
        PrefsUtils.putString("main_fragment_tab_type" + app.pupil.userId, "2");
        assertTrue(app.logIn() instanceof MainFragment);
        // Page 1 of the pager is the homework page, which is why the homework tab must be the
        // selected one.
        assertEquals(1, ((ViewPager) app.top().getView().findViewById(R.id.main_pagers)).getCurrentItem());
        assertTrue(app.top().getView().findViewById(R.id.main_tab_homework).isSelected());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheBackendsWord() {
        assertTrue(app.logIn("wrong") instanceof CommonDialog);
        TextView message = app.top().getView().findViewById(R.id.dialog_message_txt);
        // The dialog shows the backend's reply word for word rather than a text of the app's own.
        assertEquals("wrong login name or password", message.getText().toString());
    }
}
