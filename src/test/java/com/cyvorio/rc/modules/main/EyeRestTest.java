package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.eye.EyeProtectionService;
import com.cyvorio.rc.modules.EyeProtection.EyeProtectionFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.solsabex.framework.service.ServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** The eye-protection rest of the main page: it lasts its five minutes and is due again after the next 30. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class EyeRestTest {
    private static final long MINUTE = 60 * 1000L;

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
    public void theRestLastsItsFiveMinutesAndComesAgain() {
        EyeProtectionService eye = (EyeProtectionService) ServiceProvider.getInstance().getService("com.cyvorio.eye");
        eye.setLocalEnabled(true);
        eye.setStartAtTime(System.currentTimeMillis() - 31 * MINUTE);
        app.logIn();
        assertTrue(app.waitFor(() -> app.top() instanceof EyeProtectionFragment));
        // not locked: no lock countdown
        assertFalse(app.top().getView().findViewById(R.id.tv_time2).isShown());
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertTrue(app.top() instanceof EyeProtectionFragment);

        // five minutes after the rest began it is over
        eye.setColdAtTime(System.currentTimeMillis() - 5 * MINUTE);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(app.top() instanceof MainFragment);

        // the next 30 minutes of use: the main page asks for the rest again when the pupil comes back to it
        eye.setStartAtTime(System.currentTimeMillis() - 31 * MINUTE);
        com.cyvorio.rc.modules.login.LoginJobsTest.logOut(app);
        app.click(R.id.login_btn);
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_phone_edit)).getEditText().setText(AppRun.PHONE);
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_password_edit)).getEditText().setText(AppRun.PASSWORD);
        app.click(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof EyeProtectionFragment));
    }
}
