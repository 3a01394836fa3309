package com.solsabex.framework.app.base;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.FragmentHost;

/**
 * A dialog page under an older name: the same as BaseDialogFragment.
 */
public class Task<T extends FragmentHost> extends BaseDialogFragment<T> {
}
