package com.cyvorio.rc.modules.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.reading.dialog.ReadingDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reading club from the start: choosing a role (push 41), then the role's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ReadingRoleTest {

    private AppRun app;

    @Before
    public void giveTheRoles() throws Exception {
        app = new AppRun();
        app.backend.store().put("readingRoles", new JSONArray()
                .put(new JSONObject().put("roleId", "r1").put("name", "Knight").put("isVip", "0")
                        .put("levels", new JSONArray().put(new JSONObject().put("levelName", "Squire").put("bookCnt", 2))))
                .put(new JSONObject().put("roleId", "r2").put("name", "Wizard").put("isVip", "1")
                        .put("levels", new JSONArray().put(new JSONObject().put("levelName", "Apprentice").put("bookCnt", 3)))));
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Opens the role choice as the notification of type 41 does. */
    SelectRoleFragment openRoleChoice() {
        MainFragment main = (MainFragment) app.logIn();
        BaseBean push = new BaseBean();
        push.type = 41;
        main.onNewIntent(new Intent().putExtra("pushInfo", push));
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingDialog));
        return (SelectRoleFragment) app.activity.getSupportFragmentManager().getFragments()
                .get(app.activity.getSupportFragmentManager().getFragments().size() - 2);
    }

    @Test
    public void aChosenRoleOpensItsPageAndIsKeptForThePupil() {
        SelectRoleFragment choice = openRoleChoice();
        // the first time: the pupil's sex, which the backend keeps
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.backend.asked("/reading/update-user-info") == 1 && app.top() == choice));
        GridView roles = choice.getView().findViewById(R.id.role_gridView);
        assertEquals(2, roles.getAdapter().getCount());
        roles.performItemClick(null, 1, 1);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && app.backend.asked("/reading/reading-media") > 0));
        app.settle(500);
        assertEquals("r2", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        assertEquals("Apprentice", ((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString());
        assertEquals(1, PrefsUtils.getInt("sp_current_role_position" + AppUtils.getUserName(), -1));
    }
}
