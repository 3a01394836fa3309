/*
 * Drives the whole app through AppRun, with its backend store seeded with a membership list and
 * adaptive-study VIP data. Each test logs in, sends notification 35 and waits for the VIP centre's
 * first package slot to show. The first test puts the data straight into the store. It checks the
 * remaining days and the title, then follows the pay button to the payment page and reads the
 * confirm price. The second test loads the same data through store().load and expects the
 * non-member header to show and the member header to stay hidden.
 */
package com.cyvorio.rc.modules.sas;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static com.cyvorio.rc.modules.payment.PaymentListTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 35 opens the adaptive study's VIP page; a member pays the member's price. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SasVipTest {

    /**
     * Each test creates its own AppRun, and tearDown stops it.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aMemberBuysAPackageAtTheMembersPrice() throws Exception {
        app = new AppRun();
        // Writing the pupil's phone into the live store's members list is what makes the first
        // test's pupil a member.
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        app.backend.store().put("sasVip", sasVip());
        app.logIn();
        push(app, 35, null);
        // find can return null until the page is up, so the null check comes before the visibility
        // check.
        assertTrue(app.waitFor(() -> find(app, SasVipCenterFragment.class, R.id.sas_super_vip_layout_0) != null
                && find(app, SasVipCenterFragment.class, R.id.sas_super_vip_layout_0).getVisibility() == View.VISIBLE));
        // The remainderTime of 30 from sasVip() is shown as the days left.
        assertEquals("30", ((TextView) find(app, SasVipCenterFragment.class, R.id.tv_sas_vip_center_last_day)).getText().toString());
        assertEquals("一个月", ((TextView) find(app, SasVipCenterFragment.class, R.id.sas_vip_title_0)).getText().toString());

        find(app, SasVipCenterFragment.class, R.id.sas_vip_pay_0).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        // Gives the payment page time to fill in its price before the text is read.
        app.settle(300);
        // The member's vip_price "88" shows with two decimals, as 88.00, rather than the
        // discount_price 98.
        assertEquals("确认支付 ￥88.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
    }

    /**
     * Builds one package, s1, priced at 98 with a member price of 88, plus three introduce lines
     * and 30 days remaining.
     */
    private static JSONObject sasVip() throws Exception {
        return new JSONObject().put("introduce", new JSONArray().put("a").put("b").put("c")).put("remainderTime", 30)
                .put("adaptvipPackageList", new JSONArray().put(new JSONObject().put("product_id", "s1")
                        .put("title", "一个月").put("discount_price", "98").put("vip_price", "88")));
    }

    @Test
    public void aDataFileMakesNoMemberWhateverTimeItGives() throws Exception {
        app = new AppRun();
        // The same members list and VIP data as the first test, but passed through load. The
        // assertions below expect no membership from it.
        app.backend.store().load(new JSONObject().put("members", new JSONArray().put(AppRun.PHONE)).put("sasVip", sasVip()));
        app.logIn();
        push(app, 35, null);
        assertTrue(app.waitFor(() -> find(app, SasVipCenterFragment.class, R.id.sas_super_vip_layout_0) != null
                && find(app, SasVipCenterFragment.class, R.id.sas_super_vip_layout_0).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, find(app, SasVipCenterFragment.class, R.id.v_sas_vip_center_header_not_vip).getVisibility());
        assertEquals(View.GONE, find(app, SasVipCenterFragment.class, R.id.v_sas_vip_center_header_is_vip).getVisibility());
    }
}
