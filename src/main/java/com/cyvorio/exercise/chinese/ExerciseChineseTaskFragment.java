/*
 * Chinese task list page. It supplies the task list, reward and treasure-box URLs to the shared
 * task fragment, and it shifts view types by 100. It opens the pay, PK and unit-list pages and
 * closes itself afterwards: at once for PK and unit list, and after a one-second delay for
 * payment. Task actions are mapped onto statistics events. Most events carry the pay status minus
 * one, and one case rewrites that status.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseTaskFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;

import java.util.HashMap;

/**
 * 语文任务列表页面
 */
@Scene("exerciseChineseTask")
public class ExerciseChineseTaskFragment extends
		ExerciseTaskFragment {

	/**
	 * 获取任务列表页面的url
	 */
	@Override
	protected String getExerciseTaskListUrl() {
		return ExerciseUrls.getChineseTaskListUrl();
	}

	/**
	 * 获取api 奖励领取接口地址
	 */
	@Override
	protected String getGiftUrl(int rewardModelType) {
		return ExerciseUrls.getChinesePayoutAwardUrl(rewardModelType);
	}

	/**
	 * 获取宝箱地址
	 */
	@Override
	protected String getBoxRewardGetUrl() {
		return ExerciseUrls.getChineseTreasureAwardUrl();
	}

	/**
	 * 转换ViewType
	 */
	@Override
	protected int translateViewType(int viewType) {
		// Incoming view types are offset by 100. For example, 101 becomes 1 and 100 becomes 0. A
		// value below 100 gives a negative type.
		return viewType - 100;
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		// The friend class and the friend id both name the Chinese secondary home page, and they
		// must stay paired.
		return new Class[]{ExerciseChineseSecondaryHomePageFragment.class};
	}

	@Override
	public String[] getFriendIds(Bundle args) {
		return new String[]{"exerciseChineseSecondaryHomePage"};
	}

	/**
	 * 跳转支付页面
	 */
	@Override
	protected void jumpPayment() {

		// The "isStudyCardUser" preference, defaulting to false, chooses the study-card pay page
		// over the normal one.
		if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
			StudyCardExerciseChinesePayPageFragment studyCardPayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class);
			showFragment(studyCardPayPageFragment);
		} else {
			ExerciseChinesePayPageFragment payPageFragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class);
			showFragment(payPageFragment);
		}
		// Closes this page one second after the pay page opens, whichever pay branch was taken.
		myHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 1000);

	}

	/**
	 * 跳转PK页面
	 */
	@Override
	protected void jumpExercisePk() {
		ExerciseChinesePkHomePageFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePkHomePageFragment.class);
		// PK home and the unit list both receive this page's arguments unchanged. This page is
		// then finished at once instead of after a delay.
		fragment.setArguments(getArguments());
		showFragment(fragment);
		finish();
	}

	/**
	 * 跳转常规练习页面
	 */
	@Override
	protected void jumpExerciseBase() {
		ExerciseChineseUnitListFragment fragment = newFragment(getActivity(), ExerciseChineseUnitListFragment.class);
		fragment.setArguments(getArguments());
		showFragment(fragment);
		finish();
	}

	/**
	 * 处理友盟计数
	 */
	@Override
	protected void umengCount(int statsKey, Object... objs) {
		HashMap<String, String> map = new HashMap<String, String>(); //用于保存统计内容
		// This default status is overwritten only by case 4.
		map.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
		switch (statsKey) {
			case 1: //获取PK奖励
				StatisticsLogger.logEvent("sc3y",map,false);
				break;

			case 2: //续费领取PK奖励
				StatisticsLogger.logEvent("sc49",map,false);
				break;

			case 3: //获取PK奖励失败
				mUmengService.onEvent("b_sync_chinese_task_gift_renew_click");
				break;

			case 4: //获取PK奖励成功
				// Case 4 reports free users (status 1) as "0" and an mPayStatus of 4 as "1". Any
				// other status keeps the default. For example, status 3 is still sent as "2".
				if (ExerciseHomePageFragment.mPayStatus == 1) { //免费用户
					map.put("status", "0");
				} else if (ExerciseHomePageFragment.mPayStatus == 4) {
					map.put("status", "1"); //付费用户
				}
				StatisticsLogger.logEvent("sc3z",map,false);
				break;

			case 5:
				// Cases 5, 6, 8 and 9 all log the same click event.
				mUmengService.onEvent("b_sync_chinese_task_gift_get_click");
				break;

			case 6:
				mUmengService.onEvent("b_sync_chinese_task_gift_get_click");
				break;

			case 7:
				mUmengService.onEvent("b_sync_chinese_task_gift_renewnget_click");
				break;

			case 8:
				mUmengService.onEvent("b_sync_chinese_task_gift_get_click");
				break;

			case 9:
				mUmengService.onEvent("b_sync_chinese_task_gift_get_click");
				break;

			case 10: //点击任务item获取奖励续费按钮
				StatisticsLogger.logEvent("sc43",map,false);
				break;

			case 11: //点击任务item获取奖励请求成功
				StatisticsLogger.logEvent("sc44",map,false);
				break;

			case 12: //点击任务item获取奖励请求失败
				StatisticsLogger.logEvent("sc45",map,false);
				break;

			case 13: //任务已完成，准备获取PK奖励
				StatisticsLogger.logEvent("sc46",map,false);
				break;

			case 14: //点击PK续费领取按钮
				StatisticsLogger.logEvent("sc47",map,false);
				break;

			case 15: //获取PK奖励请求成功
				StatisticsLogger.logEvent("sc48",map,false);
				break;

			default:
				break;
		}
	}

}
