/*
 * Renders rows of RankListAdapter under Robolectric from two rank users: a rank 1 VIP with no
 * school and a rank 5 user with a school. One test draws the first user's row and then passes that
 * same view back in for the second user, so it checks that the adapter clears the medal and badge
 * drawables and does not only set them. The other test checks how mode 1 labels a missing school.
 */
package com.cyvorio.rc.modules.reading.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.RoleRankInfo;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The reading ranking's rows: medals for the first three, numbers after, and the school line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RankListAdapterTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The first user has rank 1, isVip 1, 12 books and no school; the second has rank 5, a school
     * and 3 books, with no isVip. The JSON uses bare keys and single quotes, which org.json's
     * lenient parser reads.
     */
    private RankListAdapter adapter(int mode) throws Exception {
        RankListAdapter adapter = new RankListAdapter(activity, mode);
        adapter.setItems(Arrays.asList(
                new RoleRankInfo.RankUser(new JSONObject("{rank:1,userName:'甲',isVip:1,bookNum:12}")),
                new RoleRankInfo.RankUser(new JSONObject("{rank:5,userName:'乙',school:'一小',bookNum:3}"))));
        return adapter;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** A recycled row drops the medal and the VIP badge of the row it showed before. */
    @Test public void aRecycledRowShowsOnlyItsOwnRank() throws Exception {
        RankListAdapter adapter = adapter(0);
        FrameLayout parent = new FrameLayout(activity);
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(0, null, parent);
        // Rank 1 shows no number and a medal as the left compound drawable (index 0); index 2 on
        // the title is the right-side VIP badge.
        assertEquals("", text(row, R.id.ranking_text).getText().toString());
        assertNotNull(text(row, R.id.ranking_text).getCompoundDrawables()[0]);
        assertNotNull(text(row, R.id.title).getCompoundDrawables()[2]);
        assertEquals("12本", text(row, R.id.reading_value).getText().toString());
        // The reading value is the book count followed by the unit, and in mode 0 a missing school
        // gives this fixed text.
        assertEquals("神秘学校", text(row, R.id.gradle).getText().toString());

        // Rebinding the same view as convertView means the asserts below only pass if the adapter
        // resets what the rank 1 row set.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("5", text(row, R.id.ranking_text).getText().toString());
        assertNull(text(row, R.id.ranking_text).getCompoundDrawables()[0]);
        assertNull(text(row, R.id.title).getCompoundDrawables()[2]);
        assertEquals("一小", text(row, R.id.gradle).getText().toString());
    }

    /** The class ranking names a missing school as no class joined. */
    @Test public void theClassRankingNamesAMissingSchoolOtherwise() throws Exception {
        // Mode 1, row 0 is the user with no school.
        View row = adapter(1).getView(0, null, new FrameLayout(activity));
        assertEquals("未加入班级", text(row, R.id.gradle).getText().toString());
    }
}
