/*
 * Exercise loading page that overrides only the request URL, building it from the given text with
 * ApiUrls.getBeginExerciseUrl.
 */
package com.cyvorio.rc.modules.exercise.base;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseLoadFragment;

/**
 * 闯关题目页面的Fragment
 */

public class ExerciseTextFragment extends PlayExerciseLoadFragment{
    @Override
    protected String getRequestUrl(String text) {
        return ApiUrls.getBeginExerciseUrl(text);
    }
}
