/*
 * Generic state-saving pager adapter that turns each list item into a fragment. Subclasses create
 * the fragment and its argument bundle. The adapter attaches the bundle and tracks live fragments
 * by position, dropping each one when the pager destroys it.
 */
package com.cyvorio.rc.modules.analysis;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solsabex.framework.app.fragment.BaseFragment;

import java.util.HashMap;
import java.util.List;

public abstract class BaseFragmentAdapter<T> extends FragmentStatePagerAdapter {
    private List<T> items;
    Context context;
    /**
     * Holds a fragment from getItem until destroyItem for that position; a later getItem for the
     * same position replaces the entry.
     */
    private HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    public BaseFragmentAdapter(Context context, FragmentManager fm, List<T> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = createFragment(items.get(position), position);
        // Arguments are attached before the fragment is returned, so they are in place before the
        // pager adds it.
        fragment.setArguments(createArguments(items.get(position), position));
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removal is by position, matching the key used in getItem.
        fragments.remove(position);
    }

    public Context getContext() {
        return context;
    }

    public abstract BaseFragment createFragment(T t, int position);

    public abstract Bundle createArguments(T t, int position);

}
