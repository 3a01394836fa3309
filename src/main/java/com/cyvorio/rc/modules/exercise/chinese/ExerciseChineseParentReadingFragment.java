/*
 * Chinese parent-reading page that routes its pay action to one of two pay pages and reports two
 * numbered events. The pay page is chosen by the stored isStudyCardUser flag, and both pages get a
 * bundle marking the parent-reading page as the source.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.modules.exercise.ExerciseParentReadingFragment;

import java.util.HashMap;

@Scene("exerciseChineseParentReading")
public class ExerciseChineseParentReadingFragment extends ExerciseParentReadingFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Adds nothing to the base setup.
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected void jumpToPayFragment() {
        Bundle bundle = new Bundle();
        // The same source tag serves both branches and is set before either fragment is created.
        bundle.putString("bundle_args_from", "bundle_args_from_parent_reading");
        // The flag defaults to false when unset, so the regular Chinese pay page is the fallback.
        if(PrefsUtils.getBoolean("isStudyCardUser", false)){
            StudyCardExerciseChinesePayPageFragment payPageFragment  = BaseFragment.newFragment(getActivity(),
                    StudyCardExerciseChinesePayPageFragment.class);
            payPageFragment.setArguments(bundle);
            showFragment(payPageFragment);
        }else{
            ExerciseChinesePayPageFragment payPageFragment  = BaseFragment.newFragment(getActivity(),
                    ExerciseChinesePayPageFragment.class);
            payPageFragment.setArguments(bundle);
            showFragment(payPageFragment);
        }
    }

    @Override
    protected void uMengCount(int type, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // Status is pay status minus one, e.g. 1 gives "0" and 3 gives "2"; types other than 1 and
        // 2 log nothing.
        params.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("sc3v", params, false);
                break;
            case 2:
                StatisticsLogger.logEvent("sc3w", params,
                        false);
                break;
            default:
                break;
        }
    }
}
