/*
 * Points the shared unit list page at English unit and level URLs and background, opens the
 * English book list and map pages, and logs unit list events tagged with the static pay status.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.UnitLevels;

import java.util.HashMap;

@Scene("exerciseEnglishUnitList")
public class ExerciseEnglishUnitListFragment extends ExerciseUnitListFragment {

    @Override
    protected String getUnitListUrl() {
        return ExerciseUrls.getEnglishUnitListUrl();
    }

    @Override
    protected String getMapInfoUrl(int unitId) {
        return ExerciseUrls.getEnglishLevelListUrl(unitId);
    }

    @Override
    public void setBgImg() {
        mExerciseBgView.setBackgroundResource(R.drawable.exercise_normal_bg_english);
    }

    @Override
    protected void showBookListDialog() {
        Bundle args = new Bundle();
        // unitInfo's textbook marks the current book; before the unit list arrives none is marked.
        args.putString("params_exercise_current_book", unitInfo != null ? unitInfo.textbook : null);
        ExerciseEnglishBookListFragment fragment = newFragment(getActivity(), ExerciseEnglishBookListFragment.class);
        fragment.setArguments(args);
        // The book list reports back through mOnBookSelectListener, the unit list callback, rather
        // than the PK grade callback.
        fragment.setUnitListCallback(mOnBookSelectListener);
        showFragment(fragment);
    }

    @Override
    protected void jump2Map(int unitId, UnitLevels unitInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params_exercise_map_info", unitInfo);
        ExerciseEnglishMapFragment fragment = newFragment(getActivity(), ExerciseEnglishMapFragment.class);
        fragment.setArguments(bundle);
        // Unit id, current index and the normal-exercise flag are set as fields on the map page
        // rather than in its bundle, before showFragment.
        fragment.mUnitId = unitId;
        fragment.mCurrentUnitIndex = mCurrentUnitIndex;
        fragment.isNormalExercise = isNormalExercise;
        showFragment(fragment);
    }

    @Override
    protected void uMengCount(int type, Object... objects) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Status is mPayStatus minus one, e.g. 4 becomes "3".
        map.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (type) {
            case 1:
                if (isNormalExercise) {//正式的才打
                    StatisticsLogger.logEvent("sei", map, false);
                }
                break;
            // Types 3, 4 and 5 log unconditionally; type 2 and unlisted types log nothing.
            case 3:
                StatisticsLogger.logEvent("sel", map, false);
                break;
            case 4:
                StatisticsLogger.logEvent("sen", map, false);
                break;
            case 5:
                StatisticsLogger.logEvent("sek", map, false);
                break;
            default:
                break;
        }
    }

}
