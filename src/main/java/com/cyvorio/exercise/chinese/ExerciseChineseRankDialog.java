package com.cyvorio.exercise.chinese;

import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.dialog.RankRuleDialog;

/**
 * Rank rule dialog for the Chinese subject. Compared with its parent, it only overrides the
 * request URL, pointing it at the Chinese award rules.
 */
public class ExerciseChineseRankDialog extends RankRuleDialog {

	@Override
	protected String getRequestUrl() {
		return ExerciseUrls.getChineseAwardRuleUrl();
	}
}
