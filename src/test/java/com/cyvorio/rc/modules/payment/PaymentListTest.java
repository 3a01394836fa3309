package com.cyvorio.rc.modules.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 34 opens the packages on sale; buying one goes to the payment choice at its price. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PaymentListTest {

    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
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
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            found = type.isInstance(page) ? type.cast(page) : found;
        }
        return found;
    }

    public static View find(AppRun app, Class<? extends Fragment> type, int id) {
        Fragment page = page(app, type);
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    public static void push(AppRun app, int type, String target) {
        BaseBean push = new BaseBean();
        push.type = type;
        push.targetId = target;
        page(app, MainFragment.class).onNewIntent(new Intent().putExtra("pushInfo", push));
    }

    @Test
    public void aPackageIsBoughtAtItsCouponPrice() {
        app.logIn();
        push(app, 34, null);
        assertTrue(app.waitFor(() -> find(app, PaymentListFragment.class, R.id.tv_map_title) != null
                && "Idiom pack".equals(((TextView) find(app, PaymentListFragment.class, R.id.tv_map_title)).getText().toString())));
        TextView buy = (TextView) find(app, PaymentListFragment.class, R.id.tv_map_lock);
        assertEquals("折扣购买", buy.getText().toString());
        buy.performClick();
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        assertEquals("确认支付 ￥25.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
    }
}
