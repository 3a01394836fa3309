/*
 * Checks three adapters of the graded pages by binding them to real views. Condition rows show a
 * section's stars against the stars it needs, and switch between a go button and a passed mark.
 * Book rows show the book's name and per-section star counts, coloured by whether each count is
 * full. The level index colours each level against the current and unlocked levels. The two
 * RecyclerView adapters go through show, while the level index is driven through getView directly.
 */
package com.cyvorio.rc.modules.graded.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.BookListInfo;
import com.cyvorio.rc.base.bean.ClassLevelInfo;
import com.cyvorio.rc.base.bean.SectionListInfo;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The graded pages' lists: upgrade conditions, books with their sections, and the level index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class GradedListAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * An exact height of 4000 pixels lays out every row, so getChildAt(i) returns the row for
     * position i.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Fills only name, star and needStar; every other field keeps its default.
     */
    private static SectionListInfo.SectionInfo section(String name, int star, int needStar) {
        SectionListInfo.SectionInfo info = new SectionListInfo.SectionInfo();
        info.name = name;
        info.star = star;
        info.needStar = needStar;
        return info;
    }

    /** A section with its stars shows as passed; one short of them offers its go button. */
    @Test public void aConditionIsPassedOnceItsStarsAreReached() {
        ConditionListAdapter adapter = new ConditionListAdapter(activity);
        // 2 of 3 stars leaves this section open, while the second section has all 3 of its 3 stars
        // and should show as passed.
        SectionListInfo.SectionInfo open = section("第一关", 2, 3);
        adapter.setConditions(Arrays.asList(open, section("第二关", 3, 3)));
        RecyclerView list = show(adapter);
        View first = list.getChildAt(0);
        assertEquals("2/3", ((TextView) first.findViewById(R.id.section_star_count)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.go_to_star_book).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.passed).getVisibility());
        // assertSame checks that the go button's tag is this very SectionInfo instance, not an
        // equal copy.
        assertSame(open, first.findViewById(R.id.go_to_star_book).getTag());
        View second = list.getChildAt(1);
        assertEquals(View.GONE, second.findViewById(R.id.go_to_star_book).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.passed).getVisibility());
    }

    /** A book shows its first four sections, a count short of full in the warning colour. */
    @Test public void aBookShowsFourSectionsAndTheirStars() throws Exception {
        BookListAdapter adapter = new BookListAdapter(activity);
        // Five sections, of which the third and fourth have no star fields; only four slots are
        // checked, and nothing is asserted about the fifth.
        adapter.setBooks(Arrays.asList(new BookListInfo.BookGroupItem(new JSONObject(
                "{name:'小王子',sectionList:[{name:'一',star:1,totalStar:3},{name:'二',star:3,totalStar:3},"
                        + "{name:'三'},{name:'四'},{name:'五',star:9,totalStar:9}]}"))));
        View row = show(adapter).getChildAt(0);
        assertEquals("小王子", ((TextView) row.findViewById(R.id.book_name)).getText().toString());
        TextView first = row.findViewById(R.id.tv_count_1);
        assertEquals("1/3", first.getText().toString());
        // 1 of 3 is short of full and takes #FF834E; the second section's 3 of 3 takes #899EB0.
        assertEquals(Color.parseColor("#FF834E"), first.getCurrentTextColor());
        assertEquals(Color.parseColor("#899EB0"), ((TextView) row.findViewById(R.id.tv_count_2)).getCurrentTextColor());
        assertEquals("四", ((TextView) row.findViewById(R.id.tv_4)).getText().toString());
    }

    /** The current level stands out; levels below the unlocked one are grey, those above pale. */
    @Test public void theLevelIndexMarksCurrentPassedAndLockedLevels() throws Exception {
        LevelIndexAdapter adapter = new LevelIndexAdapter(activity);
        // The fields are set directly before setItems. No item has level 3, so the unlocked level
        // need not match a listed one.
        adapter.currentLevel = 2;
        adapter.unlockedLevel = 3;
        adapter.setItems(Arrays.asList(new ClassLevelInfo.LevelItem(new JSONObject("{level:1,levelName:'L1'}")),
                new ClassLevelInfo.LevelItem(new JSONObject("{level:2,levelName:'L2'}")),
                new ClassLevelInfo.LevelItem(new JSONObject("{level:4,levelName:'L4'}"))));
        FrameLayout parent = new FrameLayout(activity);
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each call passes a null convertView, so a fresh row is built for every position.
            TextView level = adapter.getView(i, null, parent).findViewById(R.id.tv_level);
            colours[i] = level.getCurrentTextColor();
        }
        // Level 1 is below unlocked level 3. Level 2 is the current level, and that wins over its
        // also being below unlocked. Level 4 is above unlocked.
        assertEquals(Color.parseColor("#738ba3"), colours[0]);
        assertEquals(Color.parseColor("#3b8eff"), colours[1]);
        assertEquals(Color.parseColor("#cfdbe6"), colours[2]);
    }
}
