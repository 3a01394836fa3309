package com.cyvorio.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.login.LoginFragment;
import com.cyvorio.rc.modules.login.SelectLoginFragment;
import com.cyvorio.rc.modules.login.SplashFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The app's start: MainActivity opens the splash, which goes on to the login for a new pupil; the
 * login asks the backend (the stand-in on this machine, through environment 4's hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartTest {

    private BackendServer backend;

    @Before
    public void pointAtTheBackend() throws IOException {
        backend = new BackendServer(0).start();
        backend.addAccount("13800000000", "secret", "Pupil");
        // the hosts as the other environments give them: the student API's without the last "/"
        for (String host : new String[]{"fe", "pay", "server_new"}) {
            PrefsUtils.putString("user_http_location_" + host, backend.url() + "/");
        }
        PrefsUtils.putString("user_http_location_shark", backend.url());
        ApiUrls.setEnvironment(4);
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    private static Fragment top(MainActivity activity) {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Starts the app, waits out the splash and logs in from the login page. */
    private MainActivity logIn(String password) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        top(activity).getView().findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof LoginFragment);
        View login = top(activity).getView();
        ((CleanableEditText) login.findViewById(R.id.login_phone_edit)).getEditText().setText("13800000000");
        ((CleanableEditText) login.findViewById(R.id.login_password_edit)).getEditText().setText(password);
        login.findViewById(R.id.login_submit_btn).performClick();
        // the login runs on its own thread, and its answer comes back to the main one
        for (int i = 0; i < 100 && top(activity) instanceof LoginFragment; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    @Test
    public void theSplashGoesOnToTheLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(top(activity) instanceof SplashFragment);

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(top(activity) instanceof SelectLoginFragment);
    }

    @Test
    public void aPupilLogsInAndTheMainPageOpens() throws InterruptedException {
        MainActivity activity = logIn("secret");
        assertTrue(top(activity) instanceof MainFragment);
        assertEquals("1000", BaseApp.getUserInfo().userId);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheBackendsWord() throws InterruptedException {
        MainActivity activity = logIn("wrong");
        assertTrue(top(activity) instanceof CommonDialog);
        TextView message = top(activity).getView().findViewById(R.id.dialog_message_txt);
        assertEquals("wrong login name or password", message.getText().toString());
    }
}
