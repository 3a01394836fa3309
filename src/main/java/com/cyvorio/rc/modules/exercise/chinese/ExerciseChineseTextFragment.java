/*
 * Chinese exercise loading page that overrides only the request URL, building it from the given
 * text with ApiUrls.getChineseBeginExerciseUrl.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseLoadFragment;

/**
 * 语文闯关题目页面的Fragment
 */

public class ExerciseChineseTextFragment extends PlayExerciseLoadFragment{
    @Override
    protected String getRequestUrl(String text) {
        return ApiUrls.getChineseBeginExerciseUrl(text);
    }
}
