/*
 * Checks how RenewProductAdapter binds VIP products in a RecyclerView: which row starts selected,
 * how a tap moves the selection, which price and per-day text each row shows, and how a
 * recommended row labels its discount. Products are parsed from short JSON strings, and the list
 * is laid out at a fixed size so each row is a child view. A listener records every selected
 * position in the shared selections list, which the assertions then read.
 */
package com.cyvorio.rc.modules.graded.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.VipInfo;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The renewal page's product list: one selected row, and each product's price in its own kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RenewProductAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by the listener set in show; JUnit makes a new test instance per test method, so this
     * list starts empty in each test.
     */
    private final List<Integer> selections = new ArrayList<>();

    private static VipInfo.VipProduct product(String json) throws Exception {
        // org.json parses leniently, so the unquoted keys and single-quoted strings used in the
        // tests are accepted.
        return new VipInfo.VipProduct(new JSONObject(json));
    }

    private RecyclerView show(VipInfo.VipProduct... products) {
        RenewProductAdapter adapter = new RenewProductAdapter(activity, Arrays.asList(products));
        // The listener is set before the adapter reaches the list, so a selection reported without
        // any tap is still recorded.
        adapter.setOnItemSelectListener(new RenewProductAdapter.OnItemSelectListener() {
            @Override
            public void onPositionSelected(int position) {
                selections.add(position);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // At 1920 pixels high, every row of these short lists is laid out, so a child index equals
        // its adapter position in text and selected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean selected(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.rl_graded_renew_panel).isSelected();
    }

    /** The recommended product starts selected and is told at once; a tap moves the selection. */
    @Test public void theRecommendedProductStartsSelectedAndATapMovesIt() throws Exception {
        RecyclerView list = show(
                product("{title:'月卡',discountPrice:30,vipPrice:30,couponPrice:30,days:30}"),
                product("{title:'季卡',discountPrice:90,vipPrice:90,couponPrice:90,days:90,isRecommend:1,percentOff:100}"));
        // Only the second product is recommended, and exactly one report, for position 1, must
        // arrive before any tap.
        assertEquals(Arrays.asList(1), selections);
        assertTrue(selected(list, 1));
        assertFalse(selected(list, 0));

        list.getChildAt(0).performClick();
        // Measuring and laying out again lets the list rebind its rows after the tap, so the
        // selected states read below reflect it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(Arrays.asList(1, 0), selections);
        assertTrue(selected(list, 0));
        assertFalse(selected(list, 1));
    }

    /** A discount shows the coupon price, a member the member price, else the plain price alone. */
    @Test public void thePriceFollowsDiscountThenMemberThenPlain() throws Exception {
        RecyclerView list = show(
                product("{discountPrice:60,vipPrice:50,couponPrice:40,days:10,withDiscount:true,percentOff:85}"),
                product("{discountPrice:60,vipPrice:50,couponPrice:40,days:10,isVip:1}"),
                product("{discountPrice:60,vipPrice:60,couponPrice:60,days:7}"));
        // Row 0 has a discount, so its coupon price of 40 is shown, and the per-day text is 40 /
        // 10 days = 4.0.
        assertEquals("\uffe540", text(list, 0, R.id.tv_discountPrice));
        assertEquals("(折扣价)", text(list, 0, R.id.tv_price_desc));
        assertEquals("每天仅需4.0元", text(list, 0, R.id.tv_desc));
        assertEquals("\uffe550", text(list, 1, R.id.tv_discountPrice));
        assertEquals("(会员价)", text(list, 1, R.id.tv_price_desc));
        assertEquals("\uffe560", text(list, 2, R.id.tv_discountPrice));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_price_desc).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_originPrice).getVisibility());
        // 60 over 7 days is about 8.571; the expected 8.6 shows one decimal rounded, not cut down
        // to 8.5.
        assertEquals("每天仅需8.6元", text(list, 2, R.id.tv_desc));
    }

    /** The recommended row names its discount in tenths, dropping a trailing zero; 100 hides it. */
    @Test public void theRecommendedRowNamesItsDiscount() throws Exception {
        RecyclerView list = show(
                product("{discountPrice:60,couponPrice:51,days:30,withDiscount:true,percentOff:85,isRecommend:1}"),
                product("{discountPrice:60,couponPrice:48,days:30,withDiscount:true,percentOff:80,isRecommend:1}"),
                product("{discountPrice:60,couponPrice:60,days:30,withDiscount:true,percentOff:100,isRecommend:1}"));
        // percentOff 85 reads as 85, while 80 drops its trailing zero to 8; the row with 100 shows
        // neither the discount badge nor the original price.
        assertEquals("85折", text(list, 0, R.id.tv_graded_renew_discount));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_graded_renew_discount).getVisibility());
        assertEquals("8折", text(list, 1, R.id.tv_graded_renew_discount));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_graded_renew_discount).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_originPrice).getVisibility());
    }
}
