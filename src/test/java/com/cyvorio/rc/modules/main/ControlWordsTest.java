/*
 * Logs in and checks that the main tabs, the profile rows, the about page and the live tab's two
 * tabs show the expected Chinese words. The text helper reads a TextView found in the activity by
 * id. The word helper reads the first child of a ViewGroup, for tabs whose label sits inside a
 * layout.
 */
package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.profile.AboutFragment;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** The controls a pupil reads to act show words, not their ids' names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ControlWordsTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    private String text(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMainTabsReadTheirWords() {
        // The log-in must land on the main page, or the tab lookups below would find nothing.
        assertTrue(app.logIn() instanceof MainFragment);
        assertEquals("闯关", text(R.id.main_tab_blockade));
        assertEquals("作业", text(R.id.main_tab_homework));
        assertEquals("直播课", text(R.id.main_tab_read));
        assertEquals("班级", text(R.id.main_tab_classgroup));
        assertEquals("我的", text(R.id.main_tab_profile));
    }

    @Test
    public void theProfileRowsAndTheAboutPageReadTheirWords() {
        app.logIn();
        app.click(R.id.main_tab_profile);
        // The settle gives the profile page time to lay out its rows before they are read.
        app.settle(500);
        assertEquals("我的奖励", text(R.id.profile_card));
        assertEquals("我的邀请", text(R.id.profile_invite));
        assertEquals("金币商城", text(R.id.profile_market));
        assertEquals("设置", text(R.id.profile_setting));

        // The settings row is clicked on the view itself and settled before the about row is
        // clicked.
        app.activity.findViewById(R.id.profile_setting).performClick();
        app.settle(300);
        app.click(R.id.modify_info_about);
        assertTrue(app.top() instanceof AboutFragment);
        assertEquals("题库版本", text(R.id.template_version_layout));
        // The phone line is compared with the string resource rather than a literal.
        assertEquals(app.activity.getString(R.string.about_phone), text(R.id.about_phone));
    }

    @Test
    public void theLiveTabsTwoTabsReadTheirWords() {
        app.logIn();
        app.click(R.id.main_tab_read);
        app.settle(500);
        assertEquals("全部课程", word(R.id.rl_tab_left));
        assertEquals("我的课程", word(R.id.rl_tab_right));
    }

    private String word(int id) {
        // The label must be the layout's first child, and a TextView, or the cast fails.
        return ((TextView) ((ViewGroup) app.activity.findViewById(id)).getChildAt(0)).getText().toString();
    }
}
