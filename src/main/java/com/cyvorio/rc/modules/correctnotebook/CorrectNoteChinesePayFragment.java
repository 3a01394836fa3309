/*
 * A result page for Chinese correct-notebook practice built on CorrectNotebookResultFragment. It
 * adds the Chinese reward tip, a fixed pair of related page ids, the pay page to open and the
 * "scb" stat codes.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;

import java.util.HashMap;

public class CorrectNoteChinesePayFragment extends CorrectNotebookResultFragment {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The tip is set after the base class has built the view, since the base class owns the
        // view it goes into.
        setRewardTip(getString(R.string.exercise_chinese_result_vip_reward_tip));
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseChineseSecondaryHomePage", "correctNoteBookChineseDateList"};
    }

    @Override
    protected void openVipPage() {
        // A study-card flag stored in preferences picks the pay page. It defaults to false, so
        // without it the regular pay page opens.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(newFragment(getActivity(),
                    StudyCardExerciseChinesePayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(),
                    ExerciseChinesePayPageFragment.class));
        }
    }

    @Override
    protected void trackStat(int type, Object... args) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The status parameter is added only when a result exists and its payStatus is not -1. Its
        // value is ExerciseHomePageFragment.mPayStatus minus one, so 2 gives "1".
        if (examResult != null && examResult.payStatus != -1) {
            params.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
        }
        // Only types 6, 7 and 8 send a stat, and args is not read.
        switch (type) {
            case 6:
                StatsReporter.sendStats("scb6", params, false);
                break;
            case 7:
                StatsReporter.sendStats("scb7", params, false);
                break;
            case 8:
                StatsReporter.sendStats("scb8", params, false);
                break;
        }
    }
}
