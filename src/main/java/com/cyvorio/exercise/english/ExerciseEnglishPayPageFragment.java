/*
 * Points the shared pay page at the English product list and parent letter, tags payments with
 * origin 32, and opens the English parent-reading scene with the bundle it is given. uMengCount
 * maps option ids to analytics events carrying a status code.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;

import java.util.HashMap;

@Scene("exerciseEnglishPayPage")
public class ExerciseEnglishPayPageFragment extends ExercisePayPageFragment {
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }
    @Override
    protected String getPayProductListUrl() {
        return ExerciseUrls.getEnglishProductListUrl();
    }
    @Override
    protected String getExerciseParentLetterUrl() {
        return ExerciseUrls.getParentsEnglishLetterUrl();
    }
    @Override
    protected void setComeFromType(Bundle bundle) {
        // Adds origin code 32 to the caller's bundle rather than building a new one.
        bundle.putInt("payment_come_from", 32);
    }
    @Override
    protected void jumpToParentReadingFragment(Bundle bundle) {
        try {
            // A missing scene is caught and printed, so the tap then does nothing visible.
            this.getUIFragmentHelper().openScene("exerciseEnglishParentReading", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void uMengCount(int optionID, Object... params) {
        HashMap<String, String> umengMap = new HashMap<>();
        // Defaults to the home page's static pay status minus 1; cases 10 to 12 overwrite it from
        // the loaded product list.
        umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
        // Id 8 and ids above 12 have no case and log nothing.
        switch (optionID) {
            case 1:
                StatisticsLogger.logEvent("se1k", umengMap, false);
                break;
            case 2:
                StatisticsLogger.logEvent("se1m", umengMap, false);
                break;
            case 3:
                StatisticsLogger.logEvent("se1n", umengMap, false);
                break;
            case 4:
                StatisticsLogger.logEvent("se1o", umengMap, false);
                break;
            case 5:
                StatisticsLogger.logEvent("se1p", umengMap, false);
                break;
            case 6:
                StatisticsLogger.logEvent("se1q", umengMap, false);
                break;
            case 7:
                StatisticsLogger.logEvent("se1r", umengMap, false);
                break;
            case 9:
                StatisticsLogger.logEvent("se3u", umengMap, false);
                break;
            case 10:
                // Uses the product list's own pay status, so mExercisePayProductList must be
                // loaded before this id is logged.
                umengMap.put("status", String.valueOf(mExercisePayProductList.payStatus-1));
                StatisticsLogger.logEvent("seaa", umengMap, false);
                break;
            case 11:
                // Offset 3 here, e.g. payStatus 4 gives "1" and 3 gives "0".
                umengMap.put("status", String.valueOf(mExercisePayProductList.payStatus-3));
                StatisticsLogger.logEvent("seab", umengMap, false);
                break;
            case 12:
                umengMap.put("status", String.valueOf(mExercisePayProductList.payStatus-3));
                StatisticsLogger.logEvent("seac", umengMap, false);
                break;
        }
    }
}
