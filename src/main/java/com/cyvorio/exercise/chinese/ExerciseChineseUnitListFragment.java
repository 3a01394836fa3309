/*
 * Chinese unit list page. It supplies the unit-list and per-unit map URLs and the Chinese
 * background to the shared unit list. The book-change flow opens the Chinese book picker, which
 * reports the selection back through mOnBookSelectListener. jump2Map hands a unit's level data and
 * list state to the Chinese map page. Page actions are mapped onto statistics events, and the
 * medal hint text comes from here.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.UnitLevels;

import java.util.HashMap;

/**
 * 语文章节列表
 */
@Scene("exerciseChineseUnitList")
public class ExerciseChineseUnitListFragment extends ExerciseUnitListFragment {

	/****
	 * 获取单元列表的url
	 */
	@Override
	protected String getUnitListUrl() {
		return ExerciseUrls.getChineseUnitListUrl();
	}

	/**
	 * 获取地图的URL
	 */
	@Override
	protected String getMapInfoUrl(int mUnitId) {
		return ExerciseUrls.getChineseLevelListUrl(mUnitId);
	}

	/**
	 * 设置背景图片
	 */
	@Override
	public void setBgImg() {
		mExerciseBgView.setBackgroundResource(R.drawable.exercise_normal_bg_chinese);
	}

	/**
	 * 弹出换书窗口
	 */
	@Override
	protected void showBookListDialog() {
		Bundle bundle = new Bundle();
		// When unitInfo has not loaded, the picker receives a null current book.
		bundle.putString("params_exercise_current_book", unitInfo != null ? unitInfo.textbook : null);
		ExerciseChineseBookListFragment fragment = newFragment(getActivity(), ExerciseChineseBookListFragment.class);
		fragment.setArguments(bundle);
		// The callback must be set before the picker is shown so that a chosen book reaches this
		// list.
		fragment.setUnitListCallback(mOnBookSelectListener);
		showFragment(fragment);
	}

	/**
	 * 跳转地图
	 */
	@Override
	protected void jump2Map(int mUnitId, UnitLevels mapInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("params_exercise_map_info", mapInfo);
		ExerciseChineseMapFragment fragment = newFragment(getActivity(), ExerciseChineseMapFragment.class);
		fragment.setArguments(bundle);
		// The unit id, the current index and the normal-or-review mode are set as fields directly
		// on the map page. Only the level data travels in the bundle.
		fragment.mUnitId = mUnitId;
		fragment.mCurrentUnitIndex = mCurrentUnitIndex;
		fragment.isNormalExercise = isNormalExercise;
		showFragment(fragment);
	}

	@Override
	protected void uMengCount(int statusType, Object... objs) {
		HashMap<String, String> map = new HashMap<String, String>(); //用于保存统计内容
		map.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
		switch (statusType) {
			case 1: //页面加载
				// The load event depends on isNormalExercise. The non-normal path logs the
				// review-load event under the name shown.
				mUmengService.onEvent(isNormalExercise ? "b_sync_chinese_basic_load" : "b_sync_math_midreview_load");
				break;

			case 3: //换书按钮点击
				mUmengService.onEvent("b_sync_chinese_basic_change_book_click");
				break;

			case 4: //换书成功弹窗加载
				mUmengService.onEvent("b_sync_chinese_basic_change_success_load");
				break;

			case 5:
				// Case 5 logs only when the first extra argument is a Boolean. Otherwise nothing
				// is recorded.
				if (objs !=null&&objs.length > 0 && objs[0]!=null && objs[0] instanceof Boolean){
					boolean enterRewards = (boolean) objs[0];
					HashMap<String, String> rewardMap = new HashMap<String, String>(); //用于保存统计内容

					if (enterRewards){
						rewardMap.put("coin", "1");
					}else {
						rewardMap.put("coin", "0");
					}
					StatisticsLogger.logEvent("sck",map,false);

				}
				break;

			default:
				break;
		}
	}


	@Override
	protected String getDescString() {
		// The returned text contains a line break, so the hint shows on two lines.
		return "传说，每个单元中的练习全部拿到3星，\n就可以获得勋章哦";
	}
}
