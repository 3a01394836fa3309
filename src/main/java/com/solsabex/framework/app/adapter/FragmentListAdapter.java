package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A pager adapter over a list of fragments under an older name: the same as
 * BaseFragmentPagerAdapter.
 */
public class FragmentListAdapter<T extends Fragment> extends BaseFragmentPagerAdapter<T> {

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }
}
