/*
 * Chinese textbook picker. It supplies the list URL, the book-choice URL for each category and the
 * Chinese background to the shared book list page.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.exercise.ExerciseBookListFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;

/**
 * 语文选书列表
 */
public class ExerciseChineseBookListFragment extends ExerciseBookListFragment {
	@Override
	protected String getListUrl() {
		return ExerciseUrls.getChineseTextbookListUrl();
	}

	@Override
	public void applyBackground() {
		backgroundView.setBackgroundResource(R.drawable.exercise_normal_bg_chinese);
	}

	@Override
	protected String buildBooksUrl(int categoryId) {
		return ExerciseUrls.getChineseChooseTextbookUrl(categoryId);
	}

	/**
	 * This paired list links the picker to the secondary home page. It keeps the same order as the
	 * id list returned by getFriendIds.
	 */
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		return new Class[] {
				ExerciseSecondaryHomePageFragment.class,
		};
	}

	/**
	 * This must stay in step with getFriendsTags: one id for each class, in the same order.
	 */
	@Override
	public String[] getFriendIds(Bundle args) {
		return new String[] {
				"exerciseSecondaryHomePage",
		};
	}
}
