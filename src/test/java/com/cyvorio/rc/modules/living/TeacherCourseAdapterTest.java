/*
 * Builds ClassList.ClassItem rows from JSON whose recommend and sellOut flags are strings. It
 * feeds three of them to TeacherCourseAdapter and inflates each row under a plain FrameLayout to
 * read what it shows. The three rows are a recommended course with 12 of 30 seats taken, an
 * unrecommended one with none taken, and a sold-out one at 30.
 */
package com.cyvorio.rc.modules.living;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.ClassList;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A teacher's other courses: the recommend mark, the sign-up count and limit, the sold-out state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class TeacherCourseAdapterTest {

    /**
     * The flags go in as the strings "1" and "0" while the counts are ints; everything else is
     * fixed, so only these three values differ between rows.
     */
    private static ClassList.ClassItem course(String recommend, String sellOut, int students) throws JSONException {
        return new ClassList.ClassItem(new JSONObject().put("courseName", "Poems").put("price", "99")
                .put("originPrice", "129").put("recommend", recommend).put("sellOut", sellOut)
                .put("studentsNum", students).put("maxNum", 30));
    }

    private View row(TeacherCourseAdapter adapter, int position) {
        // A null convertView makes the adapter inflate a new row each time; the FrameLayout only
        // serves as the parent for layout params.
        return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test public void showsTheParsedMarksAndCounts() throws JSONException {
        TeacherCourseAdapter adapter = new TeacherCourseAdapter();
        adapter.setItems(Arrays.asList(course("1", "0", 12), course("0", "0", 0), course("0", "1", 30)));

        View open = row(adapter, 0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.iv_recommend).getVisibility());
        // With 12 students the count shows, and the label reads "人, 限售" before the limit of 30.
        assertEquals("12", text(open, R.id.tv_students_num));
        assertEquals("人, 限售", text(open, R.id.tv_txt_people_limit));
        assertEquals("30", text(open, R.id.tv_max_num));
        assertEquals(View.GONE, open.findViewById(R.id.tv_sell_out).getVisibility());

        // With 0 students the count is hidden and the label drops "人, ", leaving "限售".
        View empty = row(adapter, 1);
        assertEquals(View.GONE, empty.findViewById(R.id.iv_recommend).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.tv_students_num).getVisibility());
        assertEquals("限售", text(empty, R.id.tv_txt_people_limit));

        // A sold-out row shows its mark and hides the whole sell-info block, count and limit
        // included.
        View soldOut = row(adapter, 2);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tv_sell_out).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.ll_sell_info).getVisibility());
    }
}
