/*
 * Builds one holder for view type 0, a day, and one for view type 1, the bag, and compares their
 * widths as set in the layout parameters.
 */
package com.cyvorio.rc.modules.attendance2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cyvorio.rc.student.pk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The check-in grid: the last day's bonus bag spans two days' width. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAdapterTest {

    @Test
    public void theBonusBagIsTwoDaysWide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttendanceAdapter adapter = new AttendanceAdapter(activity, null, false);
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder day = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder bag = adapter.onCreateViewHolder(parent, 1);
        int dayWidth = day.itemView.findViewById(R.id.fl_attendance_item_1).getLayoutParams().width;
        // The bag must be two day widths plus 20 dp in pixels; for example, with a day of 100 px
        // and 2 px per dp, that gives 2 × 100 + 40 = 240 px.
        assertEquals(2 * dayWidth + com.solsabex.framework.utils.DensityUtils.dip2px(20f),
                bag.itemView.findViewById(R.id.fl_attendance_item_2).getLayoutParams().width);
    }
}
