package com.solsabex.framework.app.fragment;

/**
 * A page hosted inside another page under an older name: the same as BaseSubFragment.
 */
public class HostedFragment<T extends FragmentHost> extends BaseSubFragment<T> {
}
