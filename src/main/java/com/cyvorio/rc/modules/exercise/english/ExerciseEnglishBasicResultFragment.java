/*
 * Result screen for basic English exercises, built on the generic result fragment. After the base
 * view setup it relabels the reward tip and the knowledge title and hides the bottom bar and an
 * icon. It chooses which pay page to open from a stored preference and adds its own result button
 * row on the UI thread. It maps result events to statistics keys depending on the pay status
 * shared through ExerciseHomePageFragment.
 */
package com.cyvorio.rc.modules.exercise.english;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.exercise.ExerciseResultFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.util.HashMap;

public class ExerciseEnglishBasicResultFragment extends ExerciseResultFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The base setup runs first, and the customisations below are applied on top of it.
        super.onViewCreatedImpl(view, savedInstanceState);
        setVipRewardTip("乐学同步练·英语会员，额外奖励");
        setKnowledgeTitle("- 练习题掌握情况 -");
        bottomLayout.setVisibility(View.GONE);
        tieIcon.setVisibility(View.GONE);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Fixed ids; the bundle is not read.
        return new String[]{"exerciseEnglishTask", "exerciseEnglishMap", "exerciseEnglishSecondaryHomePage"};
    }

    @Override
    protected void openPayOrVipPage() {
        // An absent preference counts as false, so users without the flag get the regular English
        // pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExerciseEnglishPayPageFragment payFragment =
                    BaseFragment.newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class);
            showFragment(payFragment);
        } else {
            ExerciseEnglishPayPageFragment payFragment = BaseFragment.newFragment(
                    getActivity(), ExerciseEnglishPayPageFragment.class);
            showFragment(payFragment);
        }
    }

    @Override
    protected void addResultButtons() {
        // All work happens in a runnable posted to the UI thread. examResult and the layout fields
        // are read when the runnable runs, not when it is posted.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layoutView = View.inflate(getActivity(), R.layout.layout_exercise_result_btn, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                final View revise_Linear = layoutView.findViewById(R.id.layout_revise);
                TextView revise = (TextView) layoutView.findViewById(R.id.btn_exercise_result_revise);
                final TextView next = (TextView) layoutView.findViewById(R.id.btn_exercise_result_next);
                TextView done = (TextView) layoutView.findViewById(R.id.btn_exercise_result_done);
                TextView doneLong = (TextView) layoutView.findViewById(R.id.btn_exercise_result_done_long);
                TextView existCoins = (TextView) layoutView.findViewById(R.id.tv_exist_coins);
                TextView backTxt = (TextView) layoutView.findViewById(R.id.btn_exercise_result_back);
                // Placement depends on resultType. For any type but 3, the row goes into
                // contentLayout below topLayout with 15.5dp and 33dp margins. For type 3, it goes
                // inside topLayout below vipRewardTipLayout with a 41dp top margin.
                // RelativeLayout.BELOW refers to these anchors by their ids.
                if (examResult.resultType != 3) {
                    layoutParams.topMargin = DensityUtils.dip2px(15.5f);
                    layoutParams.bottomMargin = DensityUtils.dip2px(33);
                    layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
                    contentLayout.addView(layoutView, layoutParams);
                } else {
                    layoutParams.topMargin = DensityUtils.dip2px(41);
                    layoutParams.bottomMargin = DensityUtils.dip2px(33);
                    layoutParams.addRule(RelativeLayout.BELOW, vipRewardTipLayout.getId());
                    topLayout.addView(layoutView, layoutParams);
                }
                // Fewer than three stars shows the revise row plus either done or next. Three or
                // more shows either the wide done button or back plus next. Example: myStar 2 with
                // nextCourseSectionId "12" shows revise and next, while myStar 3 with "-1" shows
                // only doneLong.
                if (examResult.myStar < 3) {
                    revise_Linear.setVisibility(View.VISIBLE);
                    // The value "-1" selects done instead of next. A null nextCourseSectionId
                    // would throw NullPointerException here.
                    if (examResult.nextCourseSectionId.equals("-1")) {
                        done.setVisibility(View.VISIBLE);
                    } else {
                        next.setVisibility(View.VISIBLE);
                    }
                    // Result type 3 labels the revise button as "repeat"; other types label it
                    // as "revise".
                    if (examResult.resultType == 3) {
                        revise.setText(getString(R.string.exercise_result_repeat_do));
                    } else {
                        revise.setText(getString(R.string.exercise_result_revise));
                    }
                } else {
                    if (examResult.nextCourseSectionId.equals("-1")) {
                        doneLong.setVisibility(View.VISIBLE);
                    } else {
                        backTxt.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                    }
                }
                // The coins hint is shown only while hasGetAllCoins is false.
                if (examResult.hasGetAllCoins) {
                    existCoins.setVisibility(View.GONE);
                } else {
                    existCoins.setVisibility(View.VISIBLE);
                }

                // All five buttons share this fragment as their click listener whatever their
                // visibility. Views left GONE receive no clicks.
                backTxt.setOnClickListener(ExerciseEnglishBasicResultFragment.this);
                next.setOnClickListener(ExerciseEnglishBasicResultFragment.this);
                revise.setOnClickListener(ExerciseEnglishBasicResultFragment.this);
                done.setOnClickListener(ExerciseEnglishBasicResultFragment.this);
                doneLong.setOnClickListener(ExerciseEnglishBasicResultFragment.this);
            }
        });
    }

    @Override
    protected void reportEvent(int i, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // status is "0" for pay status 1 and "1" for pay status 3. For any other status the map
        // stays empty, but it is never sent, because each send below is guarded by the same check.
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            params.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            params.put("status", "1");
        }
        // Cases 1, 3, 4 and 5 send a key only for pay status 1 or 3. Case 6 tracks a named event
        // for every status. Case 2 and any other value report nothing.
        switch (i) {
            case 1:
                if (ExerciseHomePageFragment.mPayStatus == 1 || ExerciseHomePageFragment.mPayStatus == 3)
                    StatsReporter.sendStats("se1e", params, false);
                break;
            case 3:
                if (ExerciseHomePageFragment.mPayStatus == 1 || ExerciseHomePageFragment.mPayStatus == 3)
                    StatsReporter.sendStats("se1h", params, false);
                break;
            case 4:
                if (ExerciseHomePageFragment.mPayStatus == 1 || ExerciseHomePageFragment.mPayStatus == 3)
                    StatsReporter.sendStats("se1i", params, false);
                break;
            case 5:
                if (ExerciseHomePageFragment.mPayStatus == 1 || ExerciseHomePageFragment.mPayStatus == 3)
                    StatsReporter.sendStats("se1g", params, false);
                break;
            case 6:
                AnalyticsUtils.trackEventName("b_sync_english_basic_result_pay_click");
                break;
        }
    }
}
