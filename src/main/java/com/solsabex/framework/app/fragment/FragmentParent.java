package com.solsabex.framework.app.fragment;

/**
 * What a fragment was opened from, and is finished with it when it asks.
 */
public interface FragmentParent {

    void finish();
}
