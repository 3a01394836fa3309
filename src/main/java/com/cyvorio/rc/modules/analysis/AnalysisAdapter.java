/*
 * Pager adapter whose items are URL strings. Each page is a web fragment with no transition
 * animation. Its arguments carry the URL with the user name appended as a token, plus fixed sound,
 * sliding and title-bar settings.
 */
package com.cyvorio.rc.modules.analysis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.util.AppUtils;

import java.util.List;

public class AnalysisAdapter extends BaseFragmentAdapter {

    public AnalysisAdapter(Context context, FragmentManager fm, List list) {
        super(context, fm, list);
    }

    @Override
    public BaseFragment createFragment(Object o, int position) {
        // The raw list must hold Strings; these casts throw ClassCastException for anything else.
        return createPageFragment((String) o, position);
    }


    public BaseFragment createPageFragment(String url, int position) {
        // url and position go unused here; the page content comes from createArguments. getContext
        // must be an Activity for this cast.
        WebFragment fragment = BaseFragment.newFragment((Activity) getContext(), WebFragment.class);
        fragment.setAnimationType(AnimationType.ANIM_NONE);
        return fragment;
    }

    @Override
    public Bundle createArguments(Object o, int position) {
        return createArguments((String) o, position);
    }

    public Bundle createArguments(String url, int position) {
        Bundle bundle = new Bundle();
        // Joining with "&" expects the URL to already carry a query, e.g. "a?id=1" becomes
        // "a?id=1&token=" followed by the user name.
        bundle.putString("weburl", url + "&token=" + AppUtils.getUserName());
        bundle.putString("song","music/look_analysis.mp3");
        bundle.putBoolean("slidable", false);
        bundle.putInt("args_title_bar_style", 1);
        return bundle;
    }

}
