package com.solsabex.framework.app.fragment;

/**
 * A fragment helper under its older name: the same as FragmentHost.
 */
public class UIFragmentHelper extends FragmentHost {

    public UIFragmentHelper(BaseFragment<?> fragment) {
        super(fragment);
    }
}
