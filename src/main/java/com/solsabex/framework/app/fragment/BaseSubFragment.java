package com.solsabex.framework.app.fragment;

/**
 * A page shown inside another page (a tab or a pager page) rather than on the stack.
 */
public class BaseSubFragment<T extends FragmentHost> extends BaseUIFragment<T> {

    public static final AnimationType ANIM_NONE = AnimationType.ANIM_NONE;
}
