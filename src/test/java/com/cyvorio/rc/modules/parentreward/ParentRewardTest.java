/*
 * Follows the homework tab's parent reward from login to the prize record, against the backend
 * store that AppRun serves. The test seeds two cards for the pupil in subject 0, worth 5 points
 * each, with the pupil starting at 10 points. It finds the reward icon by reflection, opens the
 * reward page, receives the subject's cards and waits for the points to reach 20, then opens the
 * record. Views are read through PaymentListTest.find, which takes the last fragment of the given
 * class.
 */
package com.cyvorio.rc.modules.parentreward;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The homework tab's parent reward: the cards that the parents gave wait by subject; receiving them adds points and lists them in the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ParentRewardTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** The reward icon of the homework tab, which has no id of its own. */
    private View rewardIcon() throws Exception {
        // Walks the activity's fragments and then each one's child fragments, because the homework
        // tab is found among child fragments, not top-level ones. Returns null while no homework
        // tab is attached.
        for (android.support.v4.app.Fragment main : app.activity.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment tab : main.getChildFragmentManager().getFragments()) {
                if (tab instanceof HomeworkFragment) {
                    // The icon is read from the private field parentRewardButton, so renaming that
                    // field makes this throw NoSuchFieldException.
                    Field icon = HomeworkFragment.class.getDeclaredField("parentRewardButton");
                    icon.setAccessible(true);
                    return (View) icon.get(tab);
                }
            }
        }
        return null;
    }

    @Test
    public void thePupilReceivesTheCardsOfASubjectAndFindsThemInTheRecord() throws Exception {
        app = new AppRun();
        // Starts at 10 points. Each of the two awards below carries an integral of 5, so receiving
        // both gives the 20 that is waited for further down.
        app.pupil.points = 10;
        app.backend.store().put("parentAwards", new JSONArray()
                .put(new JSONObject().put("loginName", AppRun.PHONE).put("subject", 0).put("cardType", 1).put("integral", 5).put("giveTime", "12-01 18:00"))
                .put(new JSONObject().put("loginName", AppRun.PHONE).put("subject", 0).put("cardType", 2).put("integral", 5).put("giveTime", "12-01 18:00")));
        app.logIn();
        // rewardIcon can throw, or return null before the tab exists. Both count as not visible
        // yet, so waitFor keeps polling instead of failing.
        assertTrue(app.waitFor(() -> { try { return rewardIcon().getVisibility() == View.VISIBLE; } catch (Exception e) { return false; } }));
        rewardIcon().performClick();
        assertTrue(app.waitFor(() -> find(app, RewardFragment.class, R.id.unreward_item_count) != null
                && find(app, RewardFragment.class, R.id.unreward_item_count).isShown()));
        // The two awards share subject 0, so one subject row counts 2. The bonus still reads 10,
        // the points held before anything is received.
        assertEquals("2", ((TextView) find(app, RewardFragment.class, R.id.unreward_item_count)).getText().toString());
        assertEquals("10", ((TextView) find(app, RewardFragment.class, R.id.id_reward_bonus)).getText().toString());
        assertFalse(find(app, RewardFragment.class, R.id.id_unreward_have_a_look_btn).isShown());

        ((View) find(app, RewardFragment.class, R.id.unreward_item_img).getParent()).performClick();
        assertTrue(app.waitFor(() -> app.pupil.points == 20));

        find(app, RewardFragment.class, R.id.reward_page_total).performClick();
        assertTrue(app.waitFor(() -> find(app, PrizeRecordFragment.class, R.id.text_time_give) != null));
        assertEquals("12-01 18:00", ((TextView) find(app, PrizeRecordFragment.class, R.id.text_time_give)).getText().toString());
        // The give time is shown as stored, while the record's date is today's, formatted
        // yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) find(app, PrizeRecordFragment.class, R.id.text_date)).getText().toString());
    }
}
