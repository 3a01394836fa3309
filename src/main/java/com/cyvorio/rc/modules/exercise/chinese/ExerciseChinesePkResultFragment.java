/*
 * Chinese PK result page that maps numbered events to analytics, routes the pay action to the
 * study-card or regular Chinese pay page by the stored isStudyCardUser flag, and opens a ranking
 * page, ExerciseChinesePkResultFragment2. The ranking page gets params_page_from 2 and, when this
 * page has arguments, the gift value copied from them.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePkResultFragment2;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.exercise.pk.ExercisePkResultFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.util.HashMap;

@Scene("exerciseChinesePkResult")
public class ExerciseChinesePkResultFragment extends ExercisePkResultFragment {

    @Override
    protected void umengCount(int type, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // pay_status is "1" only for pay status 3, otherwise "0"; only case 7 sends it, and the
        // other cases go to AnalyticsUtils without params.
        params.put("pay_status", (ExerciseHomePageFragment.mPayStatus == 3 ? 1 : 0) + "");
        // Types with no case, such as 0 or anything above 7, send nothing.
        switch (type) {
            case 1:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_success_load");
                break;
            case 2:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_fair_load");
                break;
            case 3:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_fail_load");
                break;
            case 4:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_pay_click");
                break;
            case 5:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_rank_click");
                break;
            case 6:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_home_click");
                break;
            case 7:
                StatsReporter.sendStats("sc33",params,false);
                break;
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseChinesePkHomePage", "exerciseChineseTask", "exerciseChineseSecondaryHomePage"};
    }

    @Override
    protected void jumpToPayFragment() {
        // Neither pay page gets arguments here, unlike the parent-reading page, which tags its
        // source.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExerciseChinesePayPageFragment studyCardExerciseChinesePayPageFragment = BaseFragment.newFragment(getActivity(),
                    StudyCardExerciseChinesePayPageFragment.class);
            showFragment(studyCardExerciseChinesePayPageFragment);
        } else {
            ExerciseChinesePayPageFragment exerciseChinesePayPageFragment2 = BaseFragment.newFragment(getActivity(),
                    ExerciseChinesePayPageFragment.class);
            showFragment(exerciseChinesePayPageFragment2);
        }
    }

    @Override
    protected void jumpToRank() {
        // Without arguments only the page-from value is passed; with arguments the gift entry is
        // copied as is, even when it is null.
        if (null != getArguments()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_args_gift", getArguments().getSerializable("bundle_args_gift"));
            bundle.putInt("params_page_from", 2);
            ExerciseChinesePkResultFragment2 rankFragment = newFragment(getActivity(),
                    ExerciseChinesePkResultFragment2.class);
            rankFragment.setArguments(bundle);
            showFragment(rankFragment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("params_page_from", 2);
            ExerciseChinesePkResultFragment2 rankFragment = newFragment(getActivity(),
                    ExerciseChinesePkResultFragment2.class);
            rankFragment.setArguments(bundle);
            showFragment(rankFragment);
        }
    }
}
