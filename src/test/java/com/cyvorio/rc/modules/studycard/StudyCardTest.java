/*
 * Exercises the study cards shown on the level map, from start to finish, through AppRun. Each
 * test marks the pupil as a study-card user and seeds the backend store with cards, products and
 * sometimes membership. It then logs in, opens the level-map tab and follows one flow: buying
 * cards, buying the novice gift box, exchanging cards for a map pack or a level pass, tapping a
 * price before the products load, or a failed product load. Views are read through
 * PaymentListTest.find and page and LiveCoursesTest.one. Counts are checked both on screen and in
 * the store.
 */
package com.cyvorio.rc.modules.studycard;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.payment.PaymentMapsFragment;
import com.cyvorio.rc.modules.payment.PaymentResultFragment;
import com.cyvorio.rc.modules.payment.dialog.PaymentBeforeDialog;
import com.cyvorio.rc.modules.payment.PaymentListTest;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.lang.reflect.Field;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The level map's study cards: the pupil's count, its popup, and the cards on sale. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StudyCardTest {

    /**
     * Created in each test and stopped in tearDown.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** The pupil logs in and opens the level map, which asks for the pupil's cards once it is shown. */
    private void openTheLevelMap() throws Exception {
        // Logs in, switches to the level-map tab, then waits 1000 ms before callers start polling
        // for the card count.
        app.logIn();
        app.click(R.id.main_tab_blockade);
        app.settle(1000);
    }

    /** The pupil pulls the level map down: its refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private mListener field by reflection and calls onRefresh directly, without a
        // swipe gesture. If no listener has been set, the call throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void thePupilsCardsShowAndTheCardsBoughtStayUnpaid() throws Exception {
        app = new AppRun();
        // Every test sets this preference before opening the map.
        PrefsUtils.putBoolean("isStudyCardUser", true);
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        // The loaded data gives 9 cards and vipStatus 2. The assertions below still expect the 3
        // cards from put and no membership.
        app.backend.store().load(new JSONObject().put("studyCards", new JSONArray() // a data file gives no cards, nor membership
                .put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 9))).put("config", new JSONObject()
                .put("setting", new JSONArray().put(new JSONObject().put("key", "vipStatus").put("value", "2")))));
        // Shared by the first two products. The third product gets no tags.
        JSONArray tags = new JSONArray().put(4).put(100).put(2000).put(50);
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1")
                .put("title", "10张学习卡").put("discountPrice", "60").put("tag", tags)).put(new JSONObject().put("productId", "2")
                .put("title", "20张学习卡").put("discountPrice", "100").put("cardBuyNum", 20).put("cardGiveNum", 5).put("tag", tags))
                .put(new JSONObject().put("productId", "3").put("title", "30张学习卡").put("discountPrice", "150"))); // one without tags
        openTheLevelMap();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));
        // The default of true means that false can only come from a value actually stored for this
        // token, so the pupil is saved as a non-member.
        assertFalse(PrefsUtils.getBoolean("sp_is_vip" + app.pupil.token, true));

        one(app.activity, R.id.tv_study_card).performClick();
        assertTrue(app.waitFor(() -> page(app, BuyStudyCardDialog.class) != null));
        app.settle(300);
        // The popup repeats the pupil's count of 3.
        assertEquals("3", ((TextView) find(app, BuyStudyCardDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, BuyStudyCardDialog.class, R.id.btn_buy_study_card).performClick();
        // The page has to be up and must have asked for the products exactly once.
        assertTrue(app.waitFor(() -> page(app, StudyCardPaymentFragment.class) != null
                && app.backend.asked("/studycard/study-card-payment") == 1));

        app.settle(300);
        assertEquals("30张学习卡", ((TextView) ((android.view.ViewGroup) find(app, StudyCardPaymentFragment.class, R.id.ll_third_price_item))
                .getChildAt(0)).getText().toString());
        // Worked example: the second product is selected at first, so the average is 100 yuan over
        // 20 + 5 cards, which gives 4.0 per card. The giving line reads 25 for the same reason.
        assertEquals("平均4.0元/张", ((TextView) find(app, StudyCardPaymentFragment.class, R.id.tv_average_cost_card)).getText().toString());
        assertEquals("25张学习卡可兑换", ((TextView) find(app, StudyCardPaymentFragment.class, R.id.tv_giving_content_title)).getText().toString());
        assertTrue(find(app, StudyCardPaymentFragment.class, R.id.tv_giving_study_card_count).isShown());
        // The first product has no cardGiveNum, so selecting it hides the giving count.
        find(app, StudyCardPaymentFragment.class, R.id.ll_first_price_item).performClick();
        assertFalse(find(app, StudyCardPaymentFragment.class, R.id.tv_giving_study_card_count).isShown());
        find(app, StudyCardPaymentFragment.class, R.id.ll_third_price_item).performClick();
        // The third product's discountPrice of 150 is shown with no decimals here, unlike the
        // 88.00 on the general payment page.
        assertEquals("确认支付 ￥150", ((TextView) find(app, StudyCardPaymentFragment.class, R.id.tv_confirm_buy)).getText().toString());
        find(app, StudyCardPaymentFragment.class, R.id.ll_second_price_item).performClick();
        find(app, StudyCardPaymentFragment.class, R.id.tv_confirm_buy).performClick();
        assertTrue(app.waitFor(() -> find(app, PaymentBeforeDialog.class, R.id.btn_payment_confirm) != null));
        find(app, PaymentBeforeDialog.class, R.id.btn_payment_confirm).performClick();
        // After a charge with no result argument, the result page appears with its success panel
        // hidden.
        PaymentListTest.charge(app, null);
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }

    @Test
    public void theGiftBoxOffersItsCardsAndDaysAndBuysThemAtTheCouponPrice() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        // One gift product, with a coupon price of 9.9 below its discount price of 19.9 and an
        // award of 5 cards and 7 days.
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "g1")
                .put("title", "新手礼包").put("discountPrice", "19.9").put("couponPrice", "9.9").put("withDiscount", "1")
                .put("awardList", new JSONObject().put("count", 5).put("day", 7))));
        openTheLevelMap();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.iv_study_card_gift_box) != null
                && one(app.activity, R.id.iv_study_card_gift_box).getVisibility() == android.view.View.VISIBLE));

        one(app.activity, R.id.iv_study_card_gift_box).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardNoviceGiftDialog.class, R.id.btn_single) != null));
        // The award's count 5 and day 7 become the two gift names, and the button carries the
        // coupon price.
        assertEquals("学习卡+5", ((TextView) find(app, StudyCardNoviceGiftDialog.class, R.id.tv_gift_1_name)).getText().toString());
        assertEquals("7天会员体验权", ((TextView) find(app, StudyCardNoviceGiftDialog.class, R.id.tv_gift_2_name)).getText().toString());
        assertEquals("立即购买 ￥9.9", ((TextView) find(app, StudyCardNoviceGiftDialog.class, R.id.btn_single)).getText().toString());
        find(app, StudyCardNoviceGiftDialog.class, R.id.btn_single).performClick();
        assertTrue(app.waitFor(() -> page(app, com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        // The general payment page shows the coupon price 9.9 with two decimals, as 9.90.
        assertEquals("确认支付 ￥9.90", ((TextView) find(app, com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment.class,
                R.id.tv_confirm_buy)).getText().toString());
    }

    @Test
    public void aMembersMapPackIsOpenedWithTheCardsHeldAtTheMembersPriceShownAndShowsExchanged() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        // The pupil is a member, and the map pack m1 has a vipPrice of 1 against a discountPrice
        // of 2.
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1")
                .put("title", "10张学习卡").put("discountPrice", "60")));
        app.backend.store().put("mapProducts", new JSONObject().put("banner", new JSONObject().put("discountPrice", "1"))
                .put("products", new JSONArray().put(new JSONObject().put("productID", "m1").put("title", "Forest")
                        .put("discountPrice", "2").put("couponPrice", "2").put("vipPrice", "1"))));
        openTheLevelMap();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));

        // Notification 19 is followed by a wait for PaymentMapsFragment.
        com.cyvorio.rc.modules.payment.PaymentListTest.push(app, 19, null);
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.lv_maps_list) != null
                && ((ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list)).getAdapter().getCount() > 2));
        ((ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list)).setSelection(1); // scrolled down to the pack
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.tv_map_buy_title) != null));
        // With cards held, the pack offers an exchange instead of a price.
        assertEquals("兑换", ((TextView) find(app, PaymentMapsFragment.class, R.id.tv_map_buy_title)).getText().toString());
        find(app, PaymentMapsFragment.class, R.id.ll_map_buy_panel).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardExchangeDialog.class, R.id.single_btn) != null));
        assertFalse(find(app, StudyCardExchangeDialog.class, R.id.to_exchange).isShown()); // a single exchange: its one button only
        find(app, StudyCardExchangeDialog.class, R.id.single_btn).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use) != null));
        // The member's price of 1 becomes one card.
        assertEquals("1张", ((TextView) find(app, StudyCardUseConfirmDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseSuccessDialog.class, R.id.tv_buy_prodect_info) != null));
        assertEquals("已经开通了\nForest地图包", ((TextView) find(app, StudyCardUseSuccessDialog.class, R.id.tv_buy_prodect_info))
                .getText().toString());
        find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use).performClick();
        // After the success dialog closes, the pack's title changes to the exchanged text.
        assertTrue(app.waitFor(() -> "已兑换该地图包".equals(((TextView) find(app, PaymentMapsFragment.class, R.id.tv_map_buy_title))
                .getText().toString())));
        // Worked example: 3 cards held minus the 1 card confirmed leaves 2 in the store.
        assertEquals(2, app.backend.store().studyCards(app.pupil)); // the one card confirmed was the one taken
    }

    @Test
    public void pushThirtyThreeShowsTheLevelPassesAndOneIsOpenedWithTheCardsHeld() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1").put("title", "10张学习卡")));
        // Three single passes, with ids 110, 111 and 112, because singles grows by one on each
        // pass through the loop.
        JSONArray singles = new JSONArray();
        for (String level : new String[]{"初级", "中级", "高级"}) {
            singles.put(new JSONObject().put("productId", 110 + singles.length()).put("title", level).put("subTitle", "1-2" + level)
                    .put("discountPrice", "1").put("vipPrice", "1"));
        }
        // Two packages: package 100, the all-pass, with no singles, and package 101, the 1-2 grade
        // pass, with the three singles.
        app.backend.store().put("gmcProducts", new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("packageProduct", new JSONObject().put("productId", 100).put("title", "全部通关卡")
                        .put("discountPrice", "20").put("vipPrice", "10")).put("singleProduct", new JSONArray()))
                .put(new JSONObject().put("packageProduct", new JSONObject().put("productId", 101).put("title", "1-2年级通关卡")
                        .put("discountPrice", "2").put("vipPrice", "1")).put("singleProduct", singles))));
        openTheLevelMap();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));

        PaymentListTest.push(app, 33, null);
        // The 1-2 grade package fills the class-pass slot, and package 100 fills the all-pass
        // slot.
        assertTrue(app.waitFor(() -> find(app, StudyCardPayFragment.class, R.id.buy_class_pass_title) != null
                && "1-2年级通关卡".equals(((TextView) find(app, StudyCardPayFragment.class, R.id.buy_class_pass_title)).getText().toString())));
        assertEquals("全部通关卡", ((TextView) find(app, StudyCardPayFragment.class, R.id.all_pass_title)).getText().toString());
        assertEquals("3", ((TextView) find(app, StudyCardPayFragment.class, R.id.tv_study_card_num)).getText().toString());
        find(app, StudyCardPayFragment.class, R.id.buy_class_pass_price).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardExchangeDialog.class, R.id.to_exchange) != null));
        find(app, StudyCardExchangeDialog.class, R.id.to_exchange).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use) != null));
        // The pupil is not a member, so the discountPrice 2 of package 101 is asked, not its
        // vipPrice 1.
        assertEquals("2张", ((TextView) find(app, StudyCardUseConfirmDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> find(app, com.cyvorio.exercise.studycard.StudyCardUseSuccessDialog.class, R.id.rl_confirm_use) != null));
        find(app, com.cyvorio.exercise.studycard.StudyCardUseSuccessDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> "已兑换".equals(((TextView) find(app, StudyCardPayFragment.class, R.id.buy_class_pass_price))
                .getText().toString())));
        // Worked example: 3 cards minus 2 leaves 1, both on screen and in the store.
        assertEquals("1", ((TextView) find(app, StudyCardPayFragment.class, R.id.tv_study_card_num)).getText().toString());
        assertEquals(1, app.backend.store().studyCards(app.pupil));
    }

    @Test
    public void aPriceTappedBeforeTheCardsOnSaleHaveLoadedLeavesThePageToFillIn() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        JSONArray tags = new JSONArray().put(4).put(100).put(2000).put(50);
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1")
                .put("title", "10张学习卡").put("discountPrice", "60").put("tag", tags)).put(new JSONObject().put("productId", "2")
                .put("title", "20张学习卡").put("discountPrice", "100").put("cardBuyNum", 20).put("cardGiveNum", 5).put("tag", tags)));
        openTheLevelMap();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));
        one(app.activity, R.id.tv_study_card).performClick();
        assertTrue(app.waitFor(() -> find(app, BuyStudyCardDialog.class, R.id.btn_buy_study_card) != null));
        find(app, BuyStudyCardDialog.class, R.id.btn_buy_study_card).performClick();
        // Forces the payment page's fragment transaction through now, so a price can be tapped
        // before the products reply arrives.
        app.activity.getSupportFragmentManager().executePendingTransactions(); // the page is up, its cards not yet in
        find(app, StudyCardPaymentFragment.class, R.id.ll_first_price_item).performClick();
        // The early tap on the first item does not stick. Once the products arrive, the page shows
        // the second product's 20 + 5 cards.
        assertTrue(app.waitFor(() -> "25张学习卡可兑换".equals(((TextView) find(app, StudyCardPaymentFragment.class,
                R.id.tv_giving_content_title)).getText().toString())));
    }

    @Test
    public void aFailedLoadOfTheCardsOnSaleShowsTheServersMessage() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1").put("title", "10张学习卡")));
        // Replaces the products route with a failure that carries this message. The assertion at
        // the end expects the same message as the latest toast.
        app.backend.on("/studycard/study-card-payment", r -> BackendServer.failure("服务器繁忙"));
        openTheLevelMap();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));
        one(app.activity, R.id.tv_study_card).performClick();
        assertTrue(app.waitFor(() -> find(app, BuyStudyCardDialog.class, R.id.btn_buy_study_card) != null));
        find(app, BuyStudyCardDialog.class, R.id.btn_buy_study_card).performClick();
        // Exactly one request for the products is made before the toast is read.
        assertTrue(app.waitFor(() -> app.backend.asked("/studycard/study-card-payment") == 1));
        app.settle(300);
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
    }
}
