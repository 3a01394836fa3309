package com.cyvorio.rc.modules.payment;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 19 opens the maps on sale, after the packages page has played the same music. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PaymentMapsTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theMapsOnSaleShowTheSingleMapPrice() throws Exception {
        app = new AppRun();
        app.backend.store().put("mapProducts", new JSONObject().put("banner", new JSONObject().put("discountPrice", "6"))
                .put("products", new JSONArray().put(new JSONObject().put("productID", "m1").put("title", "Forest map")
                        .put("discountPrice", "12"))));
        app.logIn();
        push(app, 34, null);
        app.settle(500);
        push(app, 19, null);
        assertTrue(app.waitFor(() -> find(app, PaymentMapsFragment.class, R.id.tv_maplist_title) != null
                && !((TextView) find(app, PaymentMapsFragment.class, R.id.tv_maplist_title)).getText().toString().isEmpty()));
        assertEquals("单张地图购买价格:￥6  购买单张地图",
                ((TextView) find(app, PaymentMapsFragment.class, R.id.tv_maplist_title)).getText().toString());
    }
}
