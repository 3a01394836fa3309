/*
 * Loading step for English exercises that gives the base load fragment the begin-exercise URL
 * built from the given text.
 */
package com.cyvorio.rc.modules.exercise.english;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseLoadFragment;

public class ExerciseEnglishPlayTextFragment extends PlayExerciseLoadFragment {
    @Override
    protected String getRequestUrl(String text) {
        return ApiUrls.getEnglishBeginExerciseUrl(text);
    }
}
