/*
 * Parent-reading screen for English exercises, registered under its scene name, that specialises
 * the generic parent-reading fragment. Its pay jump opens either the study-card or the regular
 * English pay page, chosen by the stored isStudyCardUser flag, and marks the page as opened from
 * parent reading. Its counting hook logs one of two events with the shared pay status shifted down
 * by one.
 */
package com.cyvorio.rc.modules.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.rc.modules.exercise.ExerciseParentReadingFragment;

import java.util.HashMap;

@Scene("exerciseEnglishParentReading")
public class ExerciseEnglishParentReadingFragment extends ExerciseParentReadingFragment {

    @Override
    protected void jumpToPayFragment() {
        Bundle bundle = new Bundle();
        // The same bundle is attached to whichever pay page is opened, so both receive the
        // parent-reading origin marker.
        bundle.putString("bundle_args_from", "bundle_args_from_parent_reading");
        // A missing preference counts as false and leads to the regular pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExerciseEnglishPayPageFragment payFragment = BaseFragment.newFragment(
                    getActivity(), StudyCardExerciseEnglishPayPageFragment.class);
            payFragment.setArguments(bundle);
            showFragment(payFragment);
        } else {
            ExerciseEnglishPayPageFragment payFragment = BaseFragment.newFragment(
                    getActivity(), ExerciseEnglishPayPageFragment.class);
            payFragment.setArguments(bundle);
            showFragment(payFragment);
        }
    }

    @Override
    protected void uMengCount(int nActionId, Object... objects) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: mPayStatus 3 gives status "2", and 0 would give "-1". Only action ids 1 and 2
        // log anything.
        params.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (nActionId) {
        case 1:
            StatisticsLogger.logEvent("se3v", params, false);
            break;
        case 2:
            StatisticsLogger.logEvent("se3w", params, false);
            break;
        }
    }
}
