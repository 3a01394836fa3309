/*
 * Parses a two-product reply into VipProductList, hands its products to PkGridAdapter, and builds
 * each cell with getView to read its texts. The first product has withDiscount 1 and the second
 * has 0, so the two cells cover both price labels.
 */
package com.cyvorio.rc.modules.payment.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.VipProductList;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The PK products show the discount price only to a discounted product, else the member price. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PkGridAdapterTest {

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void discountedProductsShowTheCouponPriceAndOthersTheMemberPrice() throws Exception {
        VipProductList list = new VipProductList();
        // Product 1 has price 30, member price 25, coupon 20 and is discounted; product 2 has
        // price 90, member price 75, coupon 60 and is not discounted.
        list.parse(new JSONObject("{\"code\":\"success\",\"data\":{\"list\":["
                + "{\"productId\":\"1\",\"subTitle\":\"1个月\",\"price\":\"30\",\"vipPrice\":\"25\",\"couponPrice\":\"20\",\"withDiscount\":1},"
                + "{\"productId\":\"2\",\"subTitle\":\"3个月\",\"price\":\"90\",\"vipPrice\":\"75\",\"couponPrice\":\"60\",\"withDiscount\":0}]}}"));
        PkGridAdapter adapter = new PkGridAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setItems(list.products);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // No convertView is passed, so each getView call builds a new cell under parent.
        // Discounted: the coupon price 20 goes in tv_vipPrice beside the original 30, labelled
        // 折扣价, and the member price 25 is not shown.
        View discounted = adapter.getView(0, null, parent);
        assertEquals("原价:¥30", text(discounted, R.id.tv_originPrice));
        assertEquals("¥20", text(discounted, R.id.tv_vipPrice));
        assertEquals("(折扣价)", text(discounted, R.id.id_discount_or_vip));
        assertEquals("1个月", text(discounted, R.id.tv_time));

        // Not discounted: the member price 75 is shown with the 会员价 label, and the coupon price 60
        // is not used.
        View plain = adapter.getView(1, null, parent);
        assertEquals("¥75", text(plain, R.id.tv_vipPrice));
        assertEquals("(会员价)", text(plain, R.id.id_discount_or_vip));
    }
}
