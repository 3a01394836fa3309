package com.solsabex.framework.app.fragment;

/**
 * A page that needs no helper of its own type.
 */
public class SimpleFragment extends BaseFragment<FragmentHost> {
}
