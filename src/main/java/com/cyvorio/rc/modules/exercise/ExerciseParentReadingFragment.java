/*
 * Shows a web page inside a layout that adds a pay button, and records three analytics events:
 * page load, pay click and back click. The ARGS_FROM argument decides what the pay button does.
 * When it equals ARGS_FROM_PAY_PAGE the button just closes this page; otherwise it opens one of
 * two pay fragments, chosen by a stored study-card flag. The web view itself comes from the
 * superclass's onCreateViewImpl and is placed into the web_content frame of this layout.
 */
package com.cyvorio.rc.modules.exercise;

import android.os.Bundle;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

/**
 * 描述 家长必读页面（web页）
 */
@Scene("exerciseParentReading")
public class ExerciseParentReadingFragment extends WebFragment {

    /**
     * ARGS_FROM is the argument key, and the two constants after it are origin values a caller may
     * pass; only ARGS_FROM_PAY_PAGE changes behaviour in this class.
     */
    public static final String ARGS_FROM = "args_from";
    public static final String ARGS_FROM_PAY_PAGE = "args_from_pay_page";
    public static final String ARGS_FROM_EXERCISE_HOME_PAGE = "args_from_exercise_home_page";

    /**
     * Stays null when no arguments were given, which makes the pay button open a pay fragment.
     */
    protected String mFrom;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Event type 1 is recorded on every view creation, before the arguments are read.
        uMengCount(1);

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            mFrom = bundleArgs.getString(ARGS_FROM);
        }

        View rootView = View.inflate(getActivity(), com.cyvorio.exercise.R.layout.exercise_parent_reading_layout, null);
        FrameLayout web_content = (FrameLayout) rootView.findViewById(com.cyvorio.exercise.R.id.web_content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The superclass builds the web content; it fills the frame and is centred within it.
        web_content.addView(super.onCreateViewImpl(bundle), params);

        // 去支付
        View tv_go_pay = rootView.findViewById(com.cyvorio.exercise.R.id.tv_go_pay);
        tv_go_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(2);

                // Calling equals on the constant lets a null mFrom fall through to the else
                // branch.
                if (ARGS_FROM_PAY_PAGE.equals(mFrom)) {
                    finish();
                } else {
                    jumpToPayFragment();
                }
            }
        });

        // Replaces the title bar listener so that back records event 3 before closing; menu item
        // clicks do nothing.
        getTitleBar().setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackPressed(View v) {
                uMengCount(3);

                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });

        return rootView;
    }

    protected void jumpToPayFragment() {
        Bundle bundle = new Bundle();
        // Marks this page as the origin for whichever pay fragment is opened, under the literal
        // key bundle_args_from.
        bundle.putString("bundle_args_from", "bundle_args_from_parent_reading");

        // The isStudyCardUser preference, false when absent, picks the study-card pay fragment;
        // both branches pass the same bundle and show the fragment the same way.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExercisePayPageFragment mPayFragment = BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class);
            mPayFragment.setArguments(bundle);
            showFragment(mPayFragment);
        } else {
            ExercisePayPageFragment mPayFragment = BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class);
            mPayFragment.setArguments(bundle);
            showFragment(mPayFragment);
        }
    }

    /**
     * Maps an event type to a fixed event name; args is not read, and any type other than 1, 2 or
     * 3 records nothing.
     */
    protected void uMengCount(int type, Object... args) {
        switch (type) {
            case 1:
                AnalyticsUtils.trackEventName("b_sync_math_letter_load");
                break;
            case 2:
                AnalyticsUtils.trackEventName("b_sync_math_letter_pay_click");
                break;
            case 3:
                AnalyticsUtils.trackEventName("b_sync_math_letter_back_click");
                break;
        }
    }
}
