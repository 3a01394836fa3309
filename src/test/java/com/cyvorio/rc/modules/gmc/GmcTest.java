/*
 * Checks the pages that pushed notifications open: type 26 opens GmcMainFragment and type 33 opens
 * PaymentGmcFragment. Each test creates an AppRun, fills the backend store with missions or
 * products, logs in, pushes the notification and waits for texts to bind, reading them through
 * shown; tearDown stops the app. find, page and push come from PaymentListTest.
 */
package com.cyvorio.rc.modules.gmc;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static com.cyvorio.rc.modules.payment.PaymentListTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.payment.PaymentGmcFragment;
import com.cyvorio.rc.modules.play.GmcPlayFragment;
import com.cyvorio.rc.modules.unlock.dialog.SelectGradeDialog;
import com.cyvorio.rc.modules.unlock.dialog.ThroughDialog;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 26 opens the missions' home and its grade levels' missions; notification 33 the level passes on sale. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GmcTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns an empty string while the page or view is missing, so the waitFor conditions can
     * call equals without a null check.
     */
    private String shown(Class<? extends android.support.v4.app.Fragment> page, int id) {
        TextView view = (TextView) find(app, page, id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void theMissionsShowTheProgressAndThePupilsPower() throws Exception {
        app = new AppRun();
        app.pupil.power = 5;
        // Three missions, of which only section 1 has stars, so the progress reads 1/3.
        app.backend.store().put("gmcMissions", new JSONArray()
                .put(new JSONObject().put("section_id", 1).put("stars", 3))
                .put(new JSONObject().put("section_id", 2))
                .put(new JSONObject().put("section_id", 3)));
        // Set before login; the missions page is expected to show the level-1 medal text.
        PrefsUtils.putInt("pref_gmc_level", 1);
        app.logIn();
        push(app, 26, null);
        assertTrue(app.waitFor(() -> "1/3".equals(shown(GmcMainFragment.class, R.id.tv_gmc_main_through_progress))));

        find(app, GmcMainFragment.class, R.id.rl_gmc_main_through_panel).performClick();
        assertTrue(app.waitFor(() -> "5".equals(shown(MissionFragment.class, R.id.tv_gmc_mission_power))));
        assertTrue(app.waitFor(() -> "1级勋章".equals(shown(MissionFragment.class, R.id.tv_gmc_mission_medal))));
    }

    @Test
    public void theThirdGradeLevelsMissionOpensWithNoSpeedGradesGiven() throws Exception {
        app = new AppRun();
        // Power starts at 15 and must be 5 once the play page opens, so starting the mission takes
        // 10.
        app.pupil.power = 15;
        // One mission of grade level 3 with one fill-in question, so the grid reached through the
        // third grade holds exactly one item.
        app.backend.store().put("gmcMissions", new JSONArray().put(new JSONObject().put("section_id", 9).put("gradeLevel", 3)
                .put("questions", new JSONArray().put(new JSONObject().put("questionID", "g1").put("questionType", 0)
                        .put("question", "5+5=").put("rightAnswer", "[{\"blank_id\":1,\"content\":\"10\"}]")))));
        app.logIn();
        push(app, 26, null);
        assertTrue(app.waitFor(() -> find(app, GmcMainFragment.class, R.id.rl_gmc_main_through_panel) != null));
        find(app, GmcMainFragment.class, R.id.rl_gmc_main_through_panel).performClick();
        assertTrue(app.waitFor(() -> Games.find(app.activity, SelectGradeDialog.class) != null));
        // Lets the dialog finish laying out before its third grade entry is read by tag.
        app.settle(500);
        View third = Games.find(app.activity, SelectGradeDialog.class).getView().findViewById(R.id.gmc_select_grade_layout_third);
        assertEquals("第三阶", ((TextView) third.findViewWithTag("name")).getText().toString());
        third.performClick();
        assertTrue(app.waitFor(() -> Games.find(app.activity, MissionGridFragment.class) != null && ((GridView) Games.find(app.activity,
                MissionGridFragment.class).getView().findViewById(R.id.agv_gmc_mission_grid)).getCount() == 1));
        ((GridView) Games.find(app.activity, MissionGridFragment.class).getView().findViewById(R.id.agv_gmc_mission_grid)).performItemClick(null, 0, 0);
        // Clicking the mission shows a ThroughDialog, whose play button starts GmcPlayFragment.
        assertTrue(app.waitFor(() -> app.top() instanceof ThroughDialog));
        app.click(R.id.btn_unlock_play);
        assertTrue(app.waitFor(() -> Games.find(app.activity, GmcPlayFragment.class) != null));
        assertEquals(5, app.pupil.power);
    }

    private static JSONObject pass(int id, String title) throws Exception {
        // Price and discount price are both 30 and the coupon price is 25 with withDiscount true,
        // so the pages should show 25.00, two decimals included.
        return new JSONObject().put("productId", id).put("title", title).put("price", "30")
                .put("discountPrice", "30").put("couponPrice", "25").put("withDiscount", true);
    }

    @Test
    public void theLevelPassesAreOfferedAndBoughtAtTheirCouponPrice() throws Exception {
        app = new AppRun();
        // One all-levels package, then level passes with ids 2 to 4: level 1 gets 1 + 1.
        JSONArray list = new JSONArray().put(new JSONObject().put("packageProduct", pass(1, "All levels")));
        for (int level = 1; level <= 3; level++) {
            list.put(new JSONObject().put("packageProduct", pass(1 + level, "Level " + level)));
        }
        app.backend.store().put("gmcProducts", new JSONObject().put("list", list));
        app.logIn();
        push(app, 33, null);
        assertTrue(app.waitFor(() -> "All levels".equals(shown(PaymentGmcFragment.class, R.id.all_pass_title))));
        assertEquals("优惠价 ¥25.00", shown(PaymentGmcFragment.class, R.id.all_pass_coupon_price_txt));
        assertEquals("优惠购买", shown(PaymentGmcFragment.class, R.id.all_pass_price));

        // Buying opens the payment style page, whose confirm text carries the same coupon price.
        find(app, PaymentGmcFragment.class, R.id.buy_all_pass_btn).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        assertEquals("确认支付 ￥25.00", shown(PaymentStyleSelectFragment.class, R.id.tv_confirm_buy));
    }

    /** With one class on sale, a tap on the third class's tab leaves the first shown, whose level passes are bought. */
    @Test
    public void aClassTabBeyondThoseOnSaleLeavesTheClassShown() throws Exception {
        app = new AppRun();
        JSONArray singles = new JSONArray();
        // The three singles get ids 10, 11 and 12, each being 10 plus the array's length before
        // the put.
        for (String tier : new String[]{"初级", "中级", "高级"}) {
            singles.put(pass(10 + singles.length(), "1-2" + tier));
        }
        // Only one class package follows the all-levels entry, so tab 3 has no class of its own.
        app.backend.store().put("gmcProducts", new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("packageProduct", pass(1, "All levels")))
                .put(new JSONObject().put("packageProduct", pass(2, "1-2 Level 1")).put("singleProduct", singles))));
        app.logIn();
        push(app, 33, null);
        assertTrue(app.waitFor(() -> "1-2 Level 1".equals(shown(PaymentGmcFragment.class, R.id.buy_class_pass_title))));

        // performClick runs synchronously, so the title is read straight after it with no wait.
        find(app, PaymentGmcFragment.class, R.id.tab_class_3).performClick();
        assertEquals("1-2 Level 1", shown(PaymentGmcFragment.class, R.id.buy_class_pass_title));
        ((android.view.ViewGroup) find(app, PaymentGmcFragment.class, R.id.ll_gmc_payment_singleProduct)).getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
    }
}
