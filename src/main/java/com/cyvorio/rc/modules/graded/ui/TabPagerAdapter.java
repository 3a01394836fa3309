/*
 * Builds a paging strip of catalog group tabs, one TextView per tab, and keeps the selected one
 * highlighted. A tab created while its groupId matches selectedTab is styled as selected and its
 * position recorded. Later changes go through updateSelection, which restyles only tabs currently
 * alive in the tabViews map. Because getItemPosition returns POSITION_NONE, a data refresh
 * rebuilds every tab from selectedTab, not from the last index passed to updateSelection.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.BookListInfo2;
import com.cyvorio.rc.widgets.SuperViewPager.SuperPagerAdapter;

import java.util.HashMap;
import java.util.List;

public class TabPagerAdapter extends SuperPagerAdapter {
    private Context context;
    private List<BookListInfo2.CatalogItem> tabs;
    public BookListInfo2.CatalogItem selectedTab;
    private int selectedIndex;
    /**
     * Maps positions to live tab views; an entry is added when a tab is built and removed when it
     * is destroyed.
     */
    private HashMap<Integer, TextView> tabViews = new HashMap<Integer, TextView>();
    private OnTabSelectListener listener;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createTabView(container, position);
    }

    public TabPagerAdapter(Context context, List<BookListInfo2.CatalogItem> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    public void setSelectedTab(BookListInfo2.CatalogItem tab) {
        selectedTab = tab;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public View createTabView(ViewGroup container, final int position) {
        TextView tabView = new TextView(context);
        tabView.setText(tabs.get(position).groupName);
        tabView.setGravity(Gravity.CENTER);
        if (selectedTab != null && selectedTab.groupId == tabs.get(position).groupId) {
            tabView.setSelected(true);
            setSelectedIndex(position);
            tabView.setTextColor(Color.parseColor("#3b8eff"));
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(20));
            tabView.getPaint().setFakeBoldText(true);
        } else {
            tabView.setSelected(false);
            tabView.setTextColor(Color.parseColor("#738ba3"));
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.valueOf(14));
            tabView.getPaint().setFakeBoldText(true);
        }
        // The click handler is attached only if a listener is present when the tab is created;
        // tabs built earlier get none.
        if(listener != null){
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTabSelected(position);
                }
            });
        }
        tabViews.put(position, tabView);
        container.addView(tabView);
        return tabView;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    /**
     * Unstyles the tab at the previous index, then styles the tab at position. For example, moving
     * from 0 to 2 greys tab 0 and highlights tab 2. If position has no live view, selectedIndex is
     * left as it was.
     */
    public void updateSelection(int position) {
        TextView tabView = tabViews.get(selectedIndex);
        if (tabView != null) {
            tabView.setSelected(false);
            tabView.setTextColor(Color.parseColor("#738ba3"));
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(14));
        }
        tabView = tabViews.get(position);
        if (tabView != null) {
            tabView.setSelected(true);
            setSelectedIndex(position);
            tabView.setTextColor(Color.parseColor("#3b8eff"));
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(20));
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every tab is rebuilt when the data changes.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
        // Dropping the entry keeps updateSelection from touching a view that has left the
        // container.
        tabViews.remove(position);
    }

    public interface OnTabSelectListener{
        void onTabSelected(int position);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
