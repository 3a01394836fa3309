/*
 * Feeds two parsed live courses to LiveListAdapter and checks the row built for the first, then
 * passes that same row back as convertView for the second. The first course has status 2 and three
 * prizes; the second has status 1 and one prize. The recycled row must turn off the lock, current
 * price, sign-up count, diamond and card views that the first course turned on.
 */
package com.cyvorio.rc.modules.ability.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.LiveCourseList;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live course list: each row shows its course's prizes, and its state decides lock, prices and sign-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class LiveListAdapterTest {

    /**
     * abilityImage is empty; only prizeValue differs between prizes.
     */
    private static JSONObject prize(int value) throws JSONException {
        return new JSONObject().put("prizeValue", value).put("abilityImage", "");
    }

    /**
     * Prize i gets the value i + 5, so three prizes carry 5, 6 and 7, which the row is expected to
     * show as gold x5, diamond x6 and card +7, in that order.
     */
    private static JSONObject course(String status, int prizes) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < prizes; i++) {
            list.put(prize(i + 5));
        }
        // remainderTime 90 is expected to read 01:30, one minute thirty seconds; all other fields
        // are the same for both courses, so the rows differ only in status and prize count.
        return new JSONObject().put("status", status).put("beginTime", "1700000000").put("endTime", "1700003600")
                .put("classNum", "12").put("joinNum", "8").put("originPrice", "199").put("discountPrice", "99")
                .put("subTitle", "Fractions").put("secondSummary", "for grade 3").put("remainderTime", 90)
                .put("prize", list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test public void aRowShowsItsPrizesAndItsStateEvenWhenRecycled() throws JSONException {
        LiveCourseList courses = new LiveCourseList();
        // LiveCourseList reads the array under data; positions follow the array order, so position
        // 0 has status 2 and position 1 has status 1.
        courses.parse(new JSONObject().put("data", new JSONArray().put(course("2", 3)).put(course("1", 1))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveListAdapter adapter = new LiveListAdapter(activity);
        adapter.setItems(courses.liveCourses);
        FrameLayout parent = new FrameLayout(activity);

        // a course to buy: locked, both prices, sign-ups, and three prizes: gold, diamond, one card
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, shown(row, R.id.live_magic_book_lock));
        assertEquals("￥99", text(row, R.id.live_price_current));
        assertEquals("￥199", text(row, R.id.live_price_origin));
        assertEquals("8人已报名", text(row, R.id.live_number));
        assertEquals("共12节课", text(row, R.id.live_course_count_txt));
        assertEquals("for grade 3", text(row, R.id.live_magic_book_summary_second));
        assertEquals("01:30", text(row, R.id.live_magic_book_time));
        assertEquals("x5", text(row, R.id.live_gold_number));
        assertEquals("x6", text(row, R.id.live_diamond_number));
        assertEquals("+7", text(row, R.id.live_magic_card_tv_1));
        assertEquals(View.VISIBLE, shown(row, R.id.live_magic_card_layout_1));
        // With a single card prize, the second card slot is INVISIBLE rather than GONE, so it
        // still takes up its space in the layout.
        assertEquals(View.INVISIBLE, shown(row, R.id.live_magic_card_layout_2));

        // the same row handed to a course already open to attend, with gold alone
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(View.GONE, shown(row, R.id.live_magic_book_lock));
        assertEquals(View.GONE, shown(row, R.id.live_price_current));
        // For status 1 the origin-price view is reused for the 可听课 text, while the current price
        // is hidden.
        assertEquals("可听课", text(row, R.id.live_price_origin));
        assertEquals(View.GONE, shown(row, R.id.attend_number_layout));
        assertEquals(View.GONE, shown(row, R.id.live_diamond_number));
        assertEquals(View.GONE, shown(row, R.id.live_magic_card_layout_1));
    }
}
