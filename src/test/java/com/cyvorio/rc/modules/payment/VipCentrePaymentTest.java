/*
 * Runs the whole app through AppRun against its backend, whose store is seeded with VIP plans and
 * a members list before logIn. PaymentListTest.push opens page kind 17, where VipCenterFragment
 * appears. PaymentListTest's page and find look up a shown page and a view inside it, and waitFor
 * polls until they exist. The first test goes from the header's buy button to VipPayDialog, then
 * through a plan's pay button to PaymentStyleSelectFragment and PaymentResultFragment, checking
 * the price at each step. The second test checks the header a member sees. tearDown stops the
 * AppRun that each test creates.
 */
package com.cyvorio.rc.modules.payment;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.profile.VipPayDialog;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VIP centre: a member's days left; its buy button opens its pay dialog, and a plan chosen there is paid for at its price, and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VipCentrePaymentTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aPlanChosenInThePayDialogCostsItsPriceAndStaysUnpaid() throws Exception {
        app = new AppRun();
        // Plan p1 has a discount price of 30, an origin price of 40 and a member price of 20; the
        // checks below expect 30 to be shown and charged.
        app.backend.store().load(new JSONObject().put("vip", new JSONObject().put("balance", 99).put("vipPackageList", new JSONArray()
                .put(new JSONObject().put("product_id", "p1").put("title", "1个月").put("discount_price", "30")
                        .put("origin_price", "40").put("vip_price", "20"))
                .put(new JSONObject().put("product_id", "p3").put("title", "3个月").put("discount_price", "80")
                        .put("origin_price", "120").put("vip_price", "70")))));
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE)); // a member, given no days by this call
        app.logIn();
        PaymentListTest.push(app, 17, null);
        // Waiting for the month item as well means the plan data has arrived before the header is
        // checked.
        assertTrue(app.waitFor(() -> page(app, VipCenterFragment.class) != null
                && find(app, VipCenterFragment.class, R.id.tv_item_vip_center_month) != null));
        // a data file's days left are no member's days left
        assertEquals(View.VISIBLE, find(app, VipCenterFragment.class, R.id.v_vip_center_header_not_vip).getVisibility());
        find(app, VipCenterFragment.class, R.id.v_vip_center_header_buy).performClick();
        assertTrue(app.waitFor(() -> find(app, VipPayDialog.class, R.id.tv_item_vip_center_pay) != null));
        // The container's first child is the row for p1, the first entry in vipPackageList.
        View first = ((android.view.ViewGroup) find(app, VipPayDialog.class, R.id.ll_vip_center_pay_container)).getChildAt(0);
        // a member has had the first buy: the plan's own price
        assertEquals("￥30", ((TextView) first.findViewById(R.id.tv_item_vip_center_price)).getText().toString());
        first.findViewById(R.id.tv_item_vip_center_pay).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        // settle lets the pay page finish binding before its confirm text, 30 written with two
        // decimals, is read.
        app.settle(300);
        assertEquals("确认支付 ￥30.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());

        // Passing null completes the pay step; the test then expects exactly one /ss/vip/pay-vip
        // request and a hidden success panel, since the purchase stays unpaid.
        PaymentListTest.pay(app, null);
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        assertEquals(1, app.backend.asked("/ss/vip/pay-vip"));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }

    @Test
    public void aMemberSeesTheDaysLeft() throws Exception {
        app = new AppRun();
        // Here the members list is put before the vip entry, whose balance is 30.
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        app.backend.store().put("vip", new JSONObject().put("balance", 30).put("vipPackageList", new JSONArray()
                .put(new JSONObject().put("product_id", "p1").put("title", "1个月").put("discount_price", "30")
                        .put("origin_price", "40").put("vip_price", "20"))));
        app.logIn();
        PaymentListTest.push(app, 17, null);
        // The is-vip header becoming visible marks the member view as bound.
        assertTrue(app.waitFor(() -> page(app, VipCenterFragment.class) != null
                && find(app, VipCenterFragment.class, R.id.v_vip_center_header_is_vip).getVisibility() == View.VISIBLE));
        // The balance is shown as it is: 30 in the store reads "30" as days left.
        assertEquals("30", ((TextView) find(app, VipCenterFragment.class, R.id.tv_vip_center_last_day)).getText().toString());
        assertEquals(View.GONE, find(app, VipCenterFragment.class, R.id.v_vip_center_header_not_vip).getVisibility());
    }
}
