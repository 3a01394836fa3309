/*
 * Checks the main page's update check against the backend that AppRun starts before each test and
 * stops after it. Each test puts a version into the backend's store, logs in, and then looks at
 * the page on top. A newer version brings up the update dialog, and its ok button leads back to
 * the main page. The installed version leaves the main page on top with no dialog.
 */
package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.play.UpdateVersionDialog;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** The update check of the main page: a newer version is offered, the installed one (the manifest's) is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UpdateCheckTest {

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
    public void aNewerVersionIsOffered() throws Exception {
        // 99.0.0 is stored so the check answers with a version newer than the one installed.
        app.backend.store().put("version", new JSONObject().put("version", "99.0.0"));
        app.logIn();
        assertTrue(app.waitFor(() -> app.top() instanceof UpdateVersionDialog));
        TextView title = app.top().getView().findViewById(R.id.tv_title);
        // The title is a fixed prefix followed by the version the backend returned, here 99.0.0.
        assertEquals("发现新版本 99.0.0", title.getText().toString());
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
    }

    @Test
    public void theInstalledVersionShowsNothing() throws Exception {
        app.backend.store().put("version", new JSONObject().put("version", "1.0.0"));
        app.logIn();
        // Waits until the check endpoint has been asked at least once. It then lets the app settle
        // so that a dialog, if one were coming, would already be on top when the page is checked.
        assertTrue(app.waitFor(() -> app.backend.asked("/common/version/check-update") > 0));
        app.settle(500);
        assertTrue(app.top() instanceof MainFragment);
    }
}
