package com.cyvorio.rc.modules.gmc;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 26 opens the missions' home with the pupil's progress; its panel opens the grade level's missions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GmcTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    private String shown(Class<? extends android.support.v4.app.Fragment> page, int id) {
        TextView view = (TextView) find(app, page, id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void theMissionsShowTheProgressAndThePupilsPower() throws Exception {
        app = new AppRun();
        app.pupil.power = 5;
        app.backend.store().put("gmcMissions", new JSONArray()
                .put(new JSONObject().put("section_id", 1).put("stars", 3))
                .put(new JSONObject().put("section_id", 2))
                .put(new JSONObject().put("section_id", 3)));
        PrefsUtils.putInt("pref_gmc_level", 1);
        app.logIn();
        push(app, 26, null);
        assertTrue(app.waitFor(() -> "1/3".equals(shown(GmcMainFragment.class, R.id.tv_gmc_main_through_progress))));

        find(app, GmcMainFragment.class, R.id.rl_gmc_main_through_panel).performClick();
        assertTrue(app.waitFor(() -> "5".equals(shown(MissionFragment.class, R.id.tv_gmc_mission_power))));
        assertEquals("1级勋章", shown(MissionFragment.class, R.id.tv_gmc_mission_medal));
    }
}
