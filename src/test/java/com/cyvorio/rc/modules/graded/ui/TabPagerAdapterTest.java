/*
 * Runs TabPagerAdapter under Robolectric: it wraps a list of catalog items in the adapter, sets
 * that adapter on a SuperViewPager and lays the pager out at a fixed 900 by 150 size so the inner
 * ViewPager creates tab views. The show helper fills the shared tabs list, marks one item selected
 * and sets the tabPager and pager fields that layout and tab read later, so each test calls it
 * first. The tests then find tabs by their text and check text colour, text size, child count and
 * what the item listener reports for a tap.
 */
package com.cyvorio.rc.modules.graded.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.BookListInfo2;
import com.cyvorio.rc.widgets.SuperViewPager.SuperViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The book choice's group tabs in their SuperViewPager: one tab stands out, taps pick a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabPagerAdapterTest {

    /**
     * The tests expect the selected tab's text colour to equal BLUE and each other checked tab's
     * to equal GREY, compared through getCurrentTextColor.
     */
    private static final int BLUE = Color.parseColor("#3b8eff");
    private static final int GREY = Color.parseColor("#738ba3");

    /**
     * JUnit builds a new instance for each test method, so each test gets its own set-up activity
     * and its own empty tabs list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * info serves only as the outer instance that the inner CatalogItem class needs, through
     * info.new.
     */
    private final BookListInfo2 info = new BookListInfo2();
    private final List<BookListInfo2.CatalogItem> tabs = new ArrayList<>();
    private SuperViewPager tabPager;
    private ViewPager pager;

    /**
     * Appends count items with ids "g0", "g1", … and names "组0", "组1", …, then selects
     * tabs.get(selected), so selected must be below the list's new size or get throws; e.g.
     * show(3, 1) makes 组0 to 组2 and selects 组1.
     */
    private TabPagerAdapter show(int count, int selected) {
        for (int i = 0; i < count; i++) {
            BookListInfo2.CatalogItem tab = info.new CatalogItem();
            tab.groupId = "g" + i;
            tab.groupName = "组" + i;
            tabs.add(tab);
        }
        TabPagerAdapter adapter = new TabPagerAdapter(activity, tabs);
        // The selection is set before the pager is attached and laid out, so the tab views that
        // the first layout creates already show it.
        adapter.setSelectedTab(tabs.get(selected));
        tabPager = new SuperViewPager(activity);
        tabPager.setAdapter(adapter);
        activity.setContentView(tabPager);
        // The tab views are looked up among this ViewPager's direct children, so tab() depends on
        // the SuperViewPager keeping it as child 0.
        pager = (ViewPager) tabPager.getChildAt(0);
        // Measuring and laying out lets the ViewPager populate its page views; without it
        // getChildCount and tab() would find nothing.
        layout();
        return adapter;
    }

    /**
     * Uses EXACTLY specs of 900 by 150 and the same bounds for layout, so each call gives the same
     * size; it is re-run after a data change so the new children get created.
     */
    private void layout() {
        tabPager.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        tabPager.layout(0, 0, 900, 150);
    }

    /**
     * Linear search over the pager's current children; contentEquals compares against any
     * CharSequence, including styled text. A name with no created view, such as a page never
     * populated, fails the test with an AssertionError.
     */
    private TextView tab(String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView view = (TextView) pager.getChildAt(i);
            if (name.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** The selected group's tab is blue and large; a page change moves that to the new tab. */
    @Test public void theSelectedTabStandsOutAndFollowsTheSelection() {
        TabPagerAdapter adapter = show(3, 1);
        assertEquals(BLUE, tab("组1").getCurrentTextColor());
        assertEquals(GREY, tab("组0").getCurrentTextColor());
        // The size of a tab that was never selected, kept to check that the previously selected
        // tab returns to it.
        float small = tab("组0").getTextSize();

        // updateSelection takes a page index: 2 moves the highlight from 组1 to 组2, so 组1 must turn
        // GREY and go back to the small size.
        adapter.updateSelection(2);
        assertEquals(BLUE, tab("组2").getCurrentTextColor());
        assertEquals(GREY, tab("组1").getCurrentTextColor());
        assertEquals(small, tab("组1").getTextSize(), 0.01f);
    }

    /** A new group reaches the pager through notifyDataSetChanged, which rebuilds the tabs. */
    @Test public void aChangedCatalogRebuildsTheTabs() {
        TabPagerAdapter adapter = show(2, 0);
        // One child per item after the first layout: two items give two tab views.
        assertEquals(2, pager.getChildCount());
        // The new item gets only a name; its groupId stays unset.
        BookListInfo2.CatalogItem tab = info.new CatalogItem();
        tab.groupName = "新组";
        tabs.add(tab);
        // The adapter was given this same list object, so adding to tabs and notifying is enough;
        // the following layout creates the third view, which is not the selected one and so is
        // GREY.
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(3, pager.getChildCount());
        assertEquals(GREY, tab("新组").getCurrentTextColor());
    }

    /** A tap released over a page reports that page and its index to the item listener. */
    @Test public void aTapOnAPageReportsIt() {
        show(3, 0);
        // One-element arrays let the anonymous listener store its results, since captured locals
        // must be effectively final; -1 marks no report.
        final View[] tapped = new View[1];
        final int[] index = {-1};
        tabPager.setOnItemClickListener(new SuperViewPager.OnItemClickListener<View>() {
            @Override
            public void onItemClick(View view, int i) {
                tapped[0] = view;
                index[0] = i;
            }
        });
        View target = tab("组2");
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // The tap goes to the centre of 组2's view in screen coordinates: its left edge plus half
        // its width, its top edge plus half its height.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart, with no move between, make a tap rather than
        // a drag; both go to the outer SuperViewPager, whose own touch handling has to find the
        // child under the point.
        tabPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tabPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // assertSame requires the exact view object, and the index is compared with the view's
        // position among the ViewPager's children, not with the item index 2.
        assertSame(target, tapped[0]);
        assertEquals(pager.indexOfChild(target), index[0]);
    }
}
