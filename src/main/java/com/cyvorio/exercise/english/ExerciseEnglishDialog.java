/*
 * Rank rule dialog that loads its content from the English award rule URL.
 */
package com.cyvorio.exercise.english;

import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.dialog.RankRuleDialog;

public class ExerciseEnglishDialog extends RankRuleDialog {

    @Override
    protected String getRequestUrl() {
        return ExerciseUrls.getEnglishAwardRuleUrl();
    }
}
