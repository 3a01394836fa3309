/*
 * Fills an empty page with a prompt to join a class group. The prompt has an image, two lines of
 * text and a button whose click logs an analytics event and opens JoinClassFragment in the host
 * fragment. An underlined FAQ link opens a web page at the guide URL. Nothing is shown until
 * initViews is called, since the constructor only forwards to EmptyPageView.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.EmptyPageView;
import com.cyvorio.rc.modules.classpk.JoinClassFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 空页面：提示加入班群
 */
public class EmptyStateView extends EmptyPageView {

    public EmptyStateView(Context context) {
        super(context);
    }

    public void initViews() {
        showState(R.drawable.empty_noclass, "找老师要班群号", "加入班群就能收到老师留的作业", "加入新班群", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEventName("class_join_click");
                // The fragment is built by class name with the host fragment's activity as
                // context, then shown through that same host fragment.
                JoinClassFragment fragment = (JoinClassFragment) Fragment.instantiate(getBaseUIFragment()
                        .getActivity(), JoinClassFragment.class.getName());
                getBaseUIFragment().showFragment(fragment);
            }
        });

        // Html.fromHtml turns the u tag into an underline span, so the link text is underlined.
        setFaq(Html.fromHtml("<u>什么是班群号?</u>"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and guide URL go under the "title" and "weburl" keys for openWebPage.
                // The cast below throws ClassCastException if the host's helper is not a
                // MainNavigationFragment.
                Bundle bundle = new Bundle();
                bundle.putString("title", "什么是班群号");
                bundle.putString("weburl", ApiUrls.getGuideUrl());
                ((MainNavigationFragment) getBaseUIFragment().getUIFragmentHelper()).openWebPage(bundle);
            }
        });
    }
}
