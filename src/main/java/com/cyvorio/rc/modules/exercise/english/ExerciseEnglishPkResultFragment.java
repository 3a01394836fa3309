/*
 * Result screen for English PK matches on top of the generic PK result fragment, registered under
 * its scene name. It routes the pay jump to the study-card or regular English pay page by the
 * stored isStudyCardUser flag. Its rank jump opens the English home fragment with a page-from
 * marker of 2, forwarding a gift value from its own arguments when they exist. umengCount maps
 * numbered actions to named analytics events or to statistics keys carrying a pay_status derived
 * from ExerciseHomePageFragment.mPayStatus.
 */
package com.cyvorio.rc.modules.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishHomeFragment;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.exercise.pk.ExercisePkResultFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.util.HashMap;

@Scene("exerciseEnglishPkResult")
public class ExerciseEnglishPkResultFragment extends ExercisePkResultFragment {
    @Override
    protected void jumpToPayFragment() {
        // No arguments are attached to the pay page in either branch; a missing preference counts
        // as false.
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
    public String[] getFriendIds(Bundle bundle) {
        // Fixed ids; the bundle is not read.
        return new String[]{"exerciseEnglishPkHomePage", "exerciseEnglishTask", "exerciseEnglishSecondaryHomePage"};
    }

    @Override
    protected void umengCount(int nActionId, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // The default pay_status is "1" only for pay status 3, else "0". Case 7 sends this
        // default.
        params.put("pay_status", (ExerciseHomePageFragment.mPayStatus == 3 ? 1 : 0) + "");
        switch (nActionId) {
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
                // Case 4 recomputes it: 1 gives "0", 2 and 4 give "1", and any other status, 3
                // included, keeps the default, so 3 also sends "1". Example: mPayStatus 2 sends
                // "1" for case 4 but "0" for case 7.
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    params.put("pay_status", 0 + "");
                } else if (ExerciseHomePageFragment.mPayStatus == 2) {
                    params.put("pay_status", 1 + "");
                } else if (ExerciseHomePageFragment.mPayStatus == 4) {
                    params.put("pay_status", 1 + "");
                }
                StatsReporter.sendStats("se30", params, false);
                break;
            case 5:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_rank_click");
                break;
            case 6:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_result_home_click");
                break;
            case 7:
                StatsReporter.sendStats("se33", params, false);
                break;
        }
    }

    @Override
    protected void jumpToRank() {
        // Both branches set params_page_from to 2; only the gift value depends on having
        // arguments.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            // Copies the value stored under bundle_args_gift as it is. If that key is absent, a
            // null value is put into the new bundle.
            bundle.putSerializable("bundle_args_gift", getArguments().getSerializable("bundle_args_gift"));
            bundle.putInt("params_page_from", 2);
            ExerciseEnglishHomeFragment homeFragment = newFragment(
                    getActivity(), ExerciseEnglishHomeFragment.class);
            homeFragment.setArguments(bundle);
            showFragment(homeFragment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("params_page_from", 2);
            ExerciseEnglishHomeFragment homeFragment = newFragment(
                    getActivity(), ExerciseEnglishHomeFragment.class);
            homeFragment.setArguments(bundle);
            showFragment(homeFragment);
        }
    }
}
