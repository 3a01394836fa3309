package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A page of the app as the framework drives it: its lifecycle steps and its load cycle.
 */
public interface UIFragment {

    void onAttachImpl(Activity activity);

    void onCreateImpl(Bundle savedInstanceState);

    View onCreateViewImpl(Bundle savedInstanceState);

    void onViewCreatedImpl(View view, Bundle savedInstanceState);

    void onResumeImpl();

    void onPauseImpl();

    void onDestroyViewImpl();

    void onDestroyImpl();

    /** The page became visible to the user (true) or stopped being (false). */
    void setVisibleToUser(boolean visible);

    Activity getActivity();

    Object getSystemService(String name);
}
