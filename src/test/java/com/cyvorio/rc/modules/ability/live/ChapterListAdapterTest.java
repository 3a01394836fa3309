/*
 * Binds rows of ChapterListAdapter directly, without a RecyclerView, by creating a holder in a
 * throwaway FrameLayout and binding it at a position. Two chapters are set: one with classProgress
 * 2 and gainStatus 1, and one with 1 and 0. The test reads each row's index, prize text and
 * selection cover, then sets a click listener and checks that a tap on row 1 reports that chapter
 * and its index and moves the cover there.
 */
package com.cyvorio.rc.modules.ability.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.base.bean.CourseDetail;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The live course's chapter list: the finished chapters show their prize state, a tap selects one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ChapterListAdapterTest {

    /**
     * Builds a chapter from only the three JSON fields that the test varies.
     */
    private static CourseDetail.ClassItem chapter(String name, int progress, int gain) throws JSONException {
        return new CourseDetail.ClassItem(new JSONObject().put("className", name)
                .put("classProgress", progress).put("gainStatus", gain));
    }

    /**
     * A fresh holder on every call, so each bind reflects only the adapter's current state for
     * that position; view type 0 is passed because the test uses no other.
     */
    private ChapterListAdapter.ChapterViewHolder bind(ChapterListAdapter adapter, int position) {
        ChapterListAdapter.ChapterViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test public void finishedChaptersShowThePrizeStateAndATapSelects() throws JSONException {
        ChapterListAdapter adapter = new ChapterListAdapter(RuntimeEnvironment.getApplication());
        CourseDetail.ClassItem done = chapter("Shapes", 2, 1);
        CourseDetail.ClassItem next = chapter("Angles", 1, 0);
        adapter.setChapters(Arrays.asList(done, next));

        // The index text is one-based, so position 0 shows 1; with nothing tapped yet, position 0
        // carries the selection cover.
        ChapterListAdapter.ChapterViewHolder first = bind(adapter, 0);
        assertEquals("1", first.indexText.getText().toString());
        assertEquals(View.VISIBLE, first.prizeStatusText.getVisibility());
        assertEquals("未领奖", first.prizeStatusText.getText().toString());
        assertEquals(View.VISIBLE, first.selectedCover.getVisibility());

        // The unfinished chapter, with progress 1, hides the prize text entirely.
        ChapterListAdapter.ChapterViewHolder second = bind(adapter, 1);
        assertEquals(View.GONE, second.prizeStatusText.getVisibility());
        assertEquals(View.GONE, second.selectedCover.getVisibility());

        final Object[] told = new Object[2];
        adapter.setOnChapterClickListener(new ChapterListAdapter.ChapterClickListener() {
            @Override
            public void onChapterClick(CourseDetail.ClassItem item, int index) {
                told[0] = item;
                told[1] = index;
            }
        });
        // The row is bound again after the listener is set, and that holder is the one clicked;
        // the reported pair must be the chapter next and index 1.
        second = bind(adapter, 1);
        second.parentView.performClick();
        assertSame(next, told[0]);
        assertEquals(1, told[1]);
        // Fresh binds after the tap show the cover moved from position 0 to position 1, so the
        // selection lives in the adapter, not in the old holders.
        assertEquals(View.VISIBLE, bind(adapter, 1).selectedCover.getVisibility());
        assertEquals(View.GONE, bind(adapter, 0).selectedCover.getVisibility());
    }
}
