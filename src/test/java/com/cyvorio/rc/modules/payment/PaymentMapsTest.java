/*
 * Tests map purchases: the list of maps opened by a push of type 19, a map package bought or
 * exchanged for study cards from its detail page, and the arena's discount card ordered from the
 * PK mode page. Each test creates its own AppRun and seeds the backend's store before logging in.
 * Purchases go through PaymentListTest.pay and end on the result page with the success panel gone.
 * Exchanges go through the three study-card dialogs in turn.
 */
package com.cyvorio.rc.modules.payment;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static com.cyvorio.rc.modules.payment.PaymentListTest.push;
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
import com.cyvorio.rc.modules.arena.ArenaPagerFragment;
import com.cyvorio.rc.modules.arena.ArenaPkModeFragment;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.studycard.StudyCardTest;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Notification 19 opens the maps on sale, after the packages page has played the same music; a map package is
 * bought from its detail page at its coupon price, and stays unpaid; one exchanged there for study cards is held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PaymentMapsTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aMapBoughtFromItsDetailStaysUnpaid() throws Exception {
        app = new AppRun();
        // The banner's discountPrice 6 becomes the single-map price in the list's title. The one
        // product, m1, has discount 12 and coupon 9, and holds one map.
        app.backend.store().put("mapProducts", new JSONObject().put("banner", new JSONObject().put("discountPrice", "6"))
                .put("products", new JSONArray().put(new JSONObject().put("productID", "m1").put("title", "Forest map")
                        .put("discountPrice", "12").put("couponPrice", "9").put("withDiscount", true)
                        .put("productItems", new JSONArray().put(new JSONObject().put("mapID", "7").put("name", "Lake"))))));
        app.logIn();
        // The packages page is opened first and left to settle before the second push opens the
        // maps.
        push(app, 34, null);
        app.settle(500);
        push(app, 19, null);
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.tv_maplist_title) != null
                && !((TextView) find(app, PaymentMapsFragment.class, R.id.tv_maplist_title)).getText().toString().isEmpty()));
        assertEquals("单张地图购买价格:￥6  购买单张地图",
                ((TextView) find(app, PaymentMapsFragment.class, R.id.tv_maplist_title)).getText().toString());
        assertFalse(find(app, PaymentMapsFragment.class, R.id.lv_payment_multmaps_header_video).isShown());

        ListView maps = (ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list);
        // getCount includes any header and footer views. With one product it is 3, and the product
        // sits at position 1.
        assertEquals(3, maps.getCount());
        maps.performItemClick(null, 1, 0);
        assertTrue(app.waitFor(() -> find(app, MapDetailFragment.class, R.id.tv_map_detail_map_count) != null
                && "包含1张地图:".equals(((TextView) find(app, MapDetailFragment.class, R.id.tv_map_detail_map_count)).getText().toString())));
        find(app, MapDetailFragment.class, R.id.btn_buy).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        // 9.00 is the coupon price 9, not the discount 12.
        assertEquals("确认支付 ￥9.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
        PaymentListTest.pay(app, null);
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        // The map order goes exactly once to the unlock endpoint.
        assertEquals(1, app.backend.asked("/ss/unlock/unlock"));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
        assertFalse(find(app, PaymentResultFragment.class, R.id.lv_payment_result_fail_video1).isShown());
    }

    @Test
    public void aMapExchangedForCardsFromItsDetailIsHeldAndTheCardsFallByItsPrice() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        // The pupil holds 5 cards. The exchange takes 3, the product's discountPrice, which leaves
        // the 2 checked at the end.
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 5)));
        app.backend.store().put("mapProducts", new JSONObject().put("products", new JSONArray().put(new JSONObject()
                .put("productID", "m1").put("title", "Forest").put("discountPrice", "3").put("couponPrice", "2").put("vipPrice", "1")
                .put("productItems", new JSONArray().put(new JSONObject().put("mapID", "7").put("name", "Lake"))))));
        app.logIn();
        push(app, 19, null);
        // A count above 2 means the product row has arrived alongside the list's other rows.
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.lv_maps_list) != null
                && ((ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list)).getCount() > 2));
        ((ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list)).performItemClick(null, 1, 0);
        assertTrue(app.waitFor(() -> find(app, MapDetailFragment.class, R.id.tv_map_detail_map_count) != null
                && "包含1张地图:".equals(((TextView) find(app, MapDetailFragment.class, R.id.tv_map_detail_map_count)).getText().toString())));
        find(app, MapDetailFragment.class, R.id.btn_buy).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardExchangeDialog.class, R.id.to_exchange) != null));
        find(app, StudyCardExchangeDialog.class, R.id.to_exchange).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use) != null));
        find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use) != null));
        find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use).performClick();
        // finish closes the detail page directly. The wait makes sure it is gone before the maps'
        // refresh layout is pulled.
        page(app, MapDetailFragment.class).finish(); // back to the maps, which the pupil pulls down to reload
        assertTrue(app.waitFor(() -> page(app, MapDetailFragment.class) == null));
        StudyCardTest.pullToRefresh((SwipeRefreshLayout) find(app, PaymentMapsFragment.class, R.id.maps_swiperefresh));
        ((ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list)).setSelection(1);
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.tv_map_buy_title) != null && "已兑换该地图包".equals(
                ((TextView) find(app, PaymentMapsFragment.class, R.id.tv_map_buy_title)).getText().toString())));
        // 5 cards given minus the 3 spent.
        assertEquals(2, app.backend.store().studyCards(app.pupil));
    }

    @Test
    public void theArenasDiscountCardIsOrderedFromThePkModeAndStaysUnpaid() throws Exception {
        app = new AppRun();
        Games.home(app, 1);
        JSONArray grades = new JSONArray();
        for (String name : new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"}) {
            // Six grades, each with a level name built from its grade name.
            grades.put(new JSONObject().put("gradeName", name).put("levelName", name + "擂主").put("title", name));
        }
        app.backend.store().put("arenaGrades", grades);
        // price 18 and couponPrice 12: the confirm text below reads 12.00, the coupon price.
        app.backend.store().put("arenaProducts", new JSONArray().put(new JSONObject().put("productId", "pk30").put("title", "30天兵器库")
                .put("price", "18").put("couponPrice", "12").put("withDiscount", 1)));
        // Cell 0 opens the arena pager, and the PK tab then brings up the PK mode page.
        Games.openCell(app, 0);
        assertTrue(app.waitFor(() -> Games.find(app.activity, ArenaPagerFragment.class) != null));
        app.click(R.id.main_tab_pk);
        assertTrue(app.waitFor(() -> Games.find(app.activity, ArenaPkModeFragment.class) != null));
        app.settle(300);
        Games.find(app.activity, ArenaPkModeFragment.class).getView().findViewById(R.id.pk_arena_diamond).performClick();
        // The diamond button opens the PK payment list, which must hold exactly the one seeded
        // product.
        assertTrue(app.waitFor(() -> find(app, PkPaymentFragment.class, R.id.lv_pk_payment) != null
                && ((ListView) find(app, PkPaymentFragment.class, R.id.lv_pk_payment)).getCount() == 1));
        assertFalse(find(app, PkPaymentFragment.class, R.id.tv_upgrade).isShown());
        ((ListView) find(app, PkPaymentFragment.class, R.id.lv_pk_payment)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        assertEquals("确认支付 ￥12.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
        PaymentListTest.pay(app, null);
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        // The arena card is ordered through the VIP pay endpoint exactly once, like the exercise
        // membership.
        assertEquals(1, app.backend.asked("/ss/vip/pay-vip"));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }
}
