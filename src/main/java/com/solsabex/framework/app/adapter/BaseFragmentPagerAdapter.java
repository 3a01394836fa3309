/*
 * Serves a replaceable list of fragments to a FragmentPagerAdapter and gives each fragment an item
 * id that stays the same when its position changes. getItemId records each fragment in itemIds the
 * first time it sees it, and getItemPosition tells the pager to drop fragments that are no longer
 * in the list.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a list of fragments.
 */
public class BaseFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> items = new ArrayList<T>();

    /** Every fragment shown so far; its index here is its stable item id. */
    private final List<Fragment> itemIds = new ArrayList<Fragment>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** Shows the fragments (null: none). */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public T getFragment(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the order in which a fragment was first seen, not its position: if A then B
        // got ids 0 and 1, swapping them keeps A at 0, so the pager reuses the right fragment.
        Fragment fragment = items.get(position);
        int id = itemIds.indexOf(fragment);
        if (id < 0) {
            itemIds.add(fragment);
            id = itemIds.size() - 1;
        }
        return id;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = items.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }
}
