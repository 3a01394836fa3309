package com.cyvorio.rc.modules.playnative.base;

import android.app.Activity;
import android.view.LayoutInflater;

import com.solsabex.framework.data.DataResponse;

/**
 * A play scene page without animations that answers through the
 * {@link NativeBaseFragment.FragmentResultCallback}, with an inflater at hand for its content and
 * the failure hook in its short form.
 */
public class BasePlayFragment extends NativeBaseFragment {

    /** The page's inflater, there from the time the page is attached. */
    protected LayoutInflater mInflater;

    @Override
    public void onAttachImpl(Activity activity) {
        super.onAttachImpl(activity);
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... params) {
        super.onFail(action, updateType, result, params);
        onFail(action, updateType, result);
    }

    /** A load failed; the page's own handling goes here. */
    public void onFail(int action, int updateType, DataResponse result) {
    }
}
