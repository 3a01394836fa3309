package com.cyvorio.rc.modules.payment;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static com.cyvorio.rc.modules.payment.PaymentListTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.payment.dialog.PaymentBeforeDialog;
import com.cyvorio.rc.student.pk.R;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Notification 19 opens the maps on sale, after the packages page has played the same music; a map package is
 * bought from its detail page at its coupon price, and stays unpaid.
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
        app.backend.store().put("mapProducts", new JSONObject().put("banner", new JSONObject().put("discountPrice", "6"))
                .put("products", new JSONArray().put(new JSONObject().put("productID", "m1").put("title", "Forest map")
                        .put("discountPrice", "12").put("couponPrice", "9").put("withDiscount", true)
                        .put("productItems", new JSONArray().put(new JSONObject().put("mapID", "7").put("name", "Lake"))))));
        app.logIn();
        push(app, 34, null);
        app.settle(500);
        push(app, 19, null);
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.tv_maplist_title) != null
                && !((TextView) find(app, PaymentMapsFragment.class, R.id.tv_maplist_title)).getText().toString().isEmpty()));
        assertEquals("单张地图购买价格:￥6  购买单张地图",
                ((TextView) find(app, PaymentMapsFragment.class, R.id.tv_maplist_title)).getText().toString());

        ListView maps = (ListView) find(app, PaymentMapsFragment.class, R.id.lv_maps_list);
        assertEquals(3, maps.getCount());
        maps.performItemClick(null, 1, 0);
        assertTrue(app.waitFor(() -> find(app, MapDetailFragment.class, R.id.tv_map_detail_map_count) != null
                && "包含1张地图:".equals(((TextView) find(app, MapDetailFragment.class, R.id.tv_map_detail_map_count)).getText().toString())));
        find(app, MapDetailFragment.class, R.id.btn_buy).performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        assertEquals("确认支付 ￥9.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
        find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy).performClick();
        assertTrue(app.waitFor(() -> find(app, PaymentBeforeDialog.class, R.id.btn_payment_confirm) != null));
        find(app, PaymentBeforeDialog.class, R.id.btn_payment_confirm).performClick();
        ShadowActivity host = shadowOf(app.activity);
        assertTrue(app.waitFor(() -> host.peekNextStartedActivityForResult() != null));
        Intent charge = host.getNextStartedActivityForResult().intent;
        Activity billing = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        host.receiveResult(charge, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        assertEquals(1, app.backend.asked("/ss/unlock/unlock"));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }
}
