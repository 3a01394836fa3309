package com.solsabex.framework.app.fragment;

/**
 * A list page under an older name: the same as BaseListFragment.
 */
public abstract class RefreshListFragment<T extends FragmentHost, E> extends BaseListFragment<T, E> {
}
