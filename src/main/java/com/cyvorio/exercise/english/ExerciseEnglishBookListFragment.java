/*
 * Specialises the shared book list page: it swaps in the English list and grade URLs and
 * background, names the secondary home page as its companion, and logs a grade click.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.exercise.ExerciseBookListFragment;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;

import java.util.HashMap;

public class ExerciseEnglishBookListFragment extends ExerciseBookListFragment {

    @Override
    protected String getListUrl() {
        return ExerciseUrls.getEnglishTextbookListUrl();
    }

    @Override
    protected String buildBooksUrl(int gradeId) {
        // gradeId is passed through unchanged to build the textbook choice URL.
        return ExerciseUrls.getEnglishChooseTextbookUrl(gradeId);
    }

    @Override
    public void applyBackground() {
        backgroundView.setBackgroundResource(R.drawable.exercise_normal_bg_english);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // A raw Class array is created because Java forbids generic array creation; index 0 here
        // pairs with index 0 of getFriendIds.
        Class<? extends BaseFragment<?>>[] classes = new Class[1];
        classes[0] = ExerciseSecondaryHomePageFragment.class;
        return classes;
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        String[] ids = new String[1];
        ids[0] = "exerciseSecondaryHomePage";
        return ids;
    }

    @Override
    protected void trackGradeClick(int type, Object... args) {
        HashMap<String, String> argMap = new HashMap<String, String>();
        // Status is the static mPayStatus minus one, e.g. 2 becomes "1"; only type 1 logs an
        // event, and the extra args are ignored.
        argMap.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("sem", argMap, false);
                break;
            default:
                break;
        }
    }
}
