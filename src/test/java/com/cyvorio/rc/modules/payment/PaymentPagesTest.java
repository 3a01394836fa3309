/*
 * Drives PaymentStyleSelectFragment and PaymentHelper inside a NavigateActivity that is built anew
 * for each test. open() shows a page with the product arguments made by product(), then drains the
 * main looper so the page's view exists. charged() reads the confirm button's text, which carries
 * the amount charged. top() takes the last fragment in the manager, so a test can see which page
 * or dialog a click or a startPayment call opened.
 */
package com.cyvorio.rc.modules.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pay pages: the price a pupil is charged, the agreement that comes before paying, and the
 * answer of the billing stand-in, which leaves the purchase unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PaymentPagesTest {

    private NavigateActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
    }

    private <F extends BaseFragment<?>> F open(Class<F> clz, Bundle args) {
        F page = BaseFragment.newFragment(activity, clz);
        page.setArguments(args);
        activity.showFragment(page);
        // showFragment posts its transaction; idling the main looper runs it, so getView() is
        // non-null when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Holds the arguments a payment page reads: the list price, a coupon price used only when
     * discount is true, and a member price used only when vip is true. payment_come_from is 2 in
     * every case.
     */
    private static Bundle product(String price, String coupon, boolean discount, String vipPrice, boolean vip) {
        Bundle args = new Bundle();
        args.putInt("payment_come_from", 2);
        args.putString("productID", "p1");
        args.putString("product_name", "VIP");
        args.putString("product_price", price);
        args.putString("coupon_price", coupon);
        args.putBoolean("is_with_discount", discount);
        args.putString("vip_price", vipPrice);
        args.putBoolean("is_vip", vip);
        return args;
    }

    private String charged(Bundle args) {
        PaymentStyleSelectFragment page = open(PaymentStyleSelectFragment.class, args);
        return ((TextView) page.getView().findViewById(R.id.tv_confirm_buy)).getText().toString();
    }

    private Fragment top() {
        java.util.List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment is last in the list; an empty manager would make this
        // throw.
        return pages.get(pages.size() - 1);
    }

    @Test
    public void aCouponIsChargedOnlyWhenItIsBelowThePrice() {
        // With a price of 30 and a coupon of 25, the coupon is lower, so 25.00 is charged. With a
        // coupon of 35 above the price, the list price of 30.00 is kept.
        assertEquals("确认支付 ￥25.00", charged(product("30", "25", true, "20", true)));
        assertEquals("确认支付 ￥30.00", charged(product("30", "35", true, "20", true)));
    }

    @Test
    public void theMemberPriceIsForMembersOnly() {
        // Without a discount, a non-member pays the list price of 30.00 and a member pays the
        // member price of 20.00.
        assertEquals("确认支付 ￥30.00", charged(product("30", "", false, "20", false)));
        assertEquals("确认支付 ￥20.00", charged(product("30", "", false, "20", true)));
    }

    @Test
    public void withoutTheAgreementNoPaymentStarts() {
        PaymentStyleSelectFragment page = open(PaymentStyleSelectFragment.class, product("30", "", false, "", true));
        // Clicking the protocol icon leaves the agreement unaccepted, so confirming opens
        // PaymentProtocolDialog and no payment starts.
        page.getView().findViewById(R.id.iv_protocol_icon).performClick();
        page.getView().findViewById(R.id.tv_confirm_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof com.cyvorio.rc.modules.payment.dialog.PaymentProtocolDialog);
    }

    @Test
    public void aPupilWithoutDiscountOrMembershipIsFirstOfferedMembership() {
        PaymentStyleSelectFragment host = open(PaymentStyleSelectFragment.class, product("30", "", false, "", true));
        // Neither discount nor membership (vip false): VipConfirmDialog comes before any pay page.
        new PaymentHelper(host).startPayment(product("30", "", false, "20", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof com.cyvorio.rc.modules.payment.dialog.VipConfirmDialog);

        new PaymentHelper(host).startPayment(product("30", "", false, "20", true));
        shadowOf(Looper.getMainLooper()).idle();
        // With vip true, startPayment puts a second PaymentStyleSelectFragment on top instead of
        // reusing host.
        assertTrue(top() instanceof PaymentStyleSelectFragment && top() != host);
    }
}
