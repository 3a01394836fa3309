package com.solsabex.framework.app.fragment;

/**
 * A dialog page under its older name: the same as BaseDialogFragment.
 */
public class DialogFragment<T extends FragmentHost> extends BaseDialogFragment<T> {
}
