/*
 * Tests the packages on sale, opened by a push of type 34, and holds helpers that the other
 * payment tests share. page finds the last fragment of a class, and find reads a view from that
 * fragment. push hands a notification to the main page. pay and charge drive a purchase from the
 * confirm button through the payment SDK's activity and back. setUp seeds one package before each
 * test; the tests cover its coupon price, a broadcast from outside the app, a charge the SDK calls
 * paid, and an exchange for study cards.
 */
package com.cyvorio.rc.modules.payment;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.payment.dialog.PaymentAfterDialog;
import com.cyvorio.rc.modules.payment.dialog.PaymentBeforeDialog;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.pingplusplus.android.PaymentActivity;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;

/** Notification 34 opens the packages on sale; buying one goes to the payment choice at its price, and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PaymentListTest {

    private AppRun app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh AppRun and package. The study-card test overwrites the package
        // with its own.
        app = new AppRun();
        // Of the three prices, the confirm button shows couponPrice 25; discountPrice 30 and
        // vipPrice 20 do not appear there.
        app.backend.store().put("packages", new JSONArray().put(new JSONObject().put("productId", "pk1")
                .put("title", "Idiom pack").put("discountPrice", "30").put("couponPrice", "25").put("vipPrice", "20")
                .put("withDiscount", true).put("studentNum", 5)));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The last page of the class given (the image loader keeps pages of its own). */
    public static <F extends Fragment> F page(AppRun app, Class<F> type) {
        F found = null;
        // Later matches overwrite earlier ones, so the last match in the manager's list is
        // returned. The result is null when nothing matches.
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            found = type.isInstance(page) ? type.cast(page) : found;
        }
        return found;
    }

    public static View find(AppRun app, Class<? extends Fragment> type, int id) {
        Fragment page = page(app, type);
        // Returns null both when the page is absent and when its view is not created yet, so
        // callers can poll it inside waitFor.
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    public static void push(AppRun app, int type, String target) {
        BaseBean push = new BaseBean();
        push.type = type;
        push.targetId = target;
        // Delivers the bean straight to MainFragment.onNewIntent under the pushInfo extra. The
        // main page must be attached: otherwise page returns null and this call throws.
        page(app, MainFragment.class).onNewIntent(new Intent().putExtra("pushInfo", push));
    }

    /**
     * Confirms the purchase of the payment choice page and hands its charge to the billing stand-in; answer: what a
     * test's own call has it say, null for its own.
     */
    public static void pay(AppRun app, String answer) {
        // The confirm click shows PaymentBeforeDialog. Its button must exist before it is clicked,
        // and only that click starts the charge that charge picks up.
        find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy).performClick();
        assertTrue(app.waitFor(() -> find(app, PaymentBeforeDialog.class, R.id.btn_payment_confirm) != null));
        find(app, PaymentBeforeDialog.class, R.id.btn_payment_confirm).performClick();
        charge(app, answer);
    }

    /** Hands the charge that the app started to the billing stand-in and its result back to the app. */
    public static void charge(AppRun app, String answer) {
        ShadowActivity host = shadowOf(app.activity);
        // Waits for the app to start an activity for result. Taking its intent off the queue means
        // a later charge only sees newer ones.
        assertTrue(app.waitFor(() -> host.peekNextStartedActivityForResult() != null));
        Intent charge = host.getNextStartedActivityForResult().intent;
        // answerNext sets what the next PaymentActivity reports. With null nothing is set.
        if (answer != null) {
            PaymentActivity.answerNext(answer);
        }
        // The billing activity is built from the app's own charge intent and run through setup.
        // Its result code and intent are then handed back to the app's activity as that request's
        // result.
        Activity billing = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        host.receiveResult(charge, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
    }

    private void openPaymentChoice() {
        app.logIn();
        // Type 34 with no target opens the package list.
        push(app, 34, null);
        assertTrue(app.waitFor(() -> find(app, PaymentListFragment.class, R.id.tv_map_title) != null
                && "Idiom pack".equals(((TextView) find(app, PaymentListFragment.class, R.id.tv_map_title)).getText().toString())));
        TextView buy = (TextView) find(app, PaymentListFragment.class, R.id.tv_map_lock);
        assertEquals("折扣购买", buy.getText().toString());
        buy.performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
    }

    @Test
    public void aPackageIsBoughtAtItsCouponPrice() {
        openPaymentChoice();
        // 25.00 is the package's couponPrice of 25 shown with two decimals.
        assertEquals("确认支付 ￥25.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
    }

    /** The payment choice is closed by the app's own result page; another app's broadcast of the same name leaves it open. */
    @Test
    public void aBroadcastFromOutsideTheAppLeavesThePaymentChoiceOpen() {
        openPaymentChoice();
        // Sent as a plain broadcast through the application context under the fragment's simple
        // name. After settling, the payment choice must still be on top.
        BaseApp.getAppContext().sendBroadcast(new Intent(PaymentStyleSelectFragment.class.getSimpleName()));
        app.settle(500);
        assertTrue(app.top() instanceof PaymentStyleSelectFragment);
    }

    /** Even when the payment SDK says paid, the backend's check of the charge leaves it unpaid. */
    @Test
    public void aPaymentTheSdkCallsPaidIsStillUnpaidOnTheBackend() {
        openPaymentChoice();
        // With "success" the SDK's activity reports the charge as paid. The backend's check below
        // still decides the result.
        pay(app, "success");

        assertTrue(app.waitFor(() -> find(app, PaymentAfterDialog.class, R.id.btn_payment_finish) != null));
        find(app, PaymentAfterDialog.class, R.id.btn_payment_finish).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        // Exactly one pay-verify call follows the SDK's answer, and the success panel stays gone.
        assertEquals(1, app.backend.asked("/ss/parse-package/pay-verify"));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }

    /** A study-card pupil opens a package with the cards held: its price in cards is taken and it shows unlocked. */
    @Test
    public void aStudyCardPupilOpensAPackageWithTheCardsHeld() throws Exception {
        PrefsUtils.putBoolean("isStudyCardUser", true);
        // The pupil holds 3 cards. The confirm dialog below asks for 2, the package's
        // discountPrice, and 3 - 2 leaves the 1 card checked at the end.
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1").put("title", "10张学习卡")));
        app.backend.store().put("packages", new JSONArray().put(new JSONObject().put("productId", "pk1").put("title", "Idiom pack")
                .put("discountPrice", "2").put("couponPrice", "1").put("vipPrice", "1").put("studentNum", 5)));
        app.logIn();
        app.click(R.id.main_tab_blockade); // the level map, pulled down, loads the pupil's cards
        // Waits until the level map's first refresh has ended, then pulls down again. The card
        // count must read 3 before the package list is opened.
        assertTrue(app.waitFor(() -> one(app.activity, R.id.srl_blockade_refresh) != null
                && !((android.support.v4.widget.SwipeRefreshLayout) one(app.activity, R.id.srl_blockade_refresh)).isRefreshing()));
        com.cyvorio.rc.modules.studycard.StudyCardTest.pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) one(app.activity, R.id.srl_blockade_refresh)); // the level map loads the pupil's cards
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));
        push(app, 34, null);
        // For a study-card user holding cards, the list's button reads the exchange label instead
        // of a purchase label.
        assertTrue(app.waitFor(() -> find(app, PaymentListFragment.class, R.id.tv_map_lock) != null
                && "兑换".equals(((TextView) find(app, PaymentListFragment.class, R.id.tv_map_lock)).getText().toString())));
        find(app, PaymentListFragment.class, R.id.tv_map_lock).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardExchangeDialog.class, R.id.to_exchange) != null));
        // With 3 cards held against a price of 2, the two-button layout shows and the single
        // button is hidden.
        assertEquals(View.VISIBLE, find(app, StudyCardExchangeDialog.class, R.id.double_btn_layout).getVisibility());
        assertEquals(View.GONE, find(app, StudyCardExchangeDialog.class, R.id.single_btn).getVisibility());
        find(app, StudyCardExchangeDialog.class, R.id.to_exchange).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use) != null));
        assertEquals("2张", ((TextView) find(app, StudyCardUseConfirmDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseSuccessDialog.class, R.id.tv_buy_prodect_info) != null));
        // The success text contains the package's title.
        assertEquals("已经开通了\nIdiom pack地图包", ((TextView) find(app, StudyCardUseSuccessDialog.class, R.id.tv_buy_prodect_info))
                .getText().toString());
        find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use).performClick();
        // After the success dialog closes, the same list button reads as unlocked.
        assertTrue(app.waitFor(() -> "您已解锁该地图".equals(((TextView) find(app, PaymentListFragment.class, R.id.tv_map_lock))
                .getText().toString())));
        // 3 cards given minus the 2 spent.
        assertEquals(1, app.backend.store().studyCards(app.pupil));
    }
}
