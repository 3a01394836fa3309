package com.solsabex.framework.app.fragment;

/**
 * A dialog page under another older name: the same as BaseDialogFragment.
 */
public class DialogHost<T extends FragmentHost> extends BaseDialogFragment<T> {
}
