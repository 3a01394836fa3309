package com.solsabex.framework.app.fragment;

/**
 * A page of a pager: the same as BaseSubFragment.
 */
public class BasePageFragment<T extends FragmentHost> extends BaseSubFragment<T> {
}
