/*
 * Chinese secondary home page. It sets the subject to Chinese, supplies the Chinese backgrounds
 * and URLs, and opens the Chinese PK, rank, task, unit-list and pay pages. The section data held
 * in exerciseSecondaryHomePageInfo is shared by every jump and by several statistics cases. That
 * data must be loaded before any of them run, because they dereference it directly. The pay
 * choice, between the study-card page and the normal page, is made the same way from the
 * "isStudyCardUser" preference in both pay entry points.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;

import java.util.HashMap;

/**
 * 语文二级页面
 */
@Scene("exerciseChineseSecondaryHomePage")
public class ExerciseChineseSecondaryHomePageFragment extends
		ExerciseSecondaryHomePageFragment {


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The subject fields are assigned only after the parent's create step has run. Subject
		// type 2 marks Chinese.
		super.onCreateImpl(savedInstanceState);

		subjectType = 2; //语文
		subjectName = "同步练•语文";
	}

	@Override
	protected void setBackgroundImg() {
		// The root and bottom layout views must already exist when the parent calls this.
		mRootView.setBackgroundResource(R.drawable.exercise_chinese_secondary_bg);
		mBottomLayout.setBackgroundResource(R.drawable.exercise_chinese_secondary_bg_bottom);
	}

	@Override
	public String getGiftUrl(String resId) {
		return ExerciseUrls.getChinesePayoutAwardUrl(resId);
	}

	@Override
	protected void jumpPkFragment() {
		Bundle bundle = new Bundle();
		// The section content is passed on under "bundle_args_gift". If
		// exerciseSecondaryHomePageInfo is null, this line throws.
		bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.content);
		ExerciseChinesePkHomePageFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePkHomePageFragment.class);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	protected void jumpToPayFragment() {
		// The "isStudyCardUser" preference, defaulting to false, picks between the study-card pay
		// page and the normal pay page.
		if (PrefsUtils.getBoolean("isStudyCardUser", false)){
			StudyCardExerciseChinesePayPageFragment studyCardPayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class);
			showFragment(studyCardPayPageFragment);
		}else {
			ExerciseChinesePayPageFragment payPageFragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class);
			showFragment(payPageFragment);

		}
	}

	@Override
	protected void jumpRankFragment() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.content);
		// "params_page_from" set to 1 tells the rank page that it was opened from here.
		bundle.putInt("params_page_from", 1);
		ExerciseChinesePkResultFragment2 fragment =
				newFragment(getActivity(), ExerciseChinesePkResultFragment2.class);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	protected void jumpTaskFragment() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.content);
		ExerciseChineseTaskFragment fragment = newFragment(getActivity(), ExerciseChineseTaskFragment.class);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	protected void jump2UnitListFragment() {
		Bundle bundle = new Bundle();
		// Unlike the other jumps, the unit list receives giftInfo rather than content under the
		// same "bundle_args_gift" key.
		bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.giftInfo);
		ExerciseChineseUnitListFragment fragment = newFragment(getActivity(), ExerciseChineseUnitListFragment.class);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	public String getUrl() {
		return ExerciseUrls.getChineseSectionUrl();
	}

	/**
	 * This repeats the pay-page choice from jumpToPayFragment. The rank and PK entry for users who
	 * have not paid lands on the same two pages.
	 */
	@Override
	protected void clickRankResultPkNotVipPay() {
		if (PrefsUtils.getBoolean("isStudyCardUser", false)){
			StudyCardExerciseChinesePayPageFragment studyCardPayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class);
			showFragment(studyCardPayPageFragment);
		}else {
			ExerciseChinesePayPageFragment payPageFragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class);
			showFragment(payPageFragment);
		}
	}

	@Override
	protected void uMengCount(int type, Object... objs) {
		HashMap<String, String> map = new HashMap<String, String>(); //用于保存统计内容
		// Most cases report the pay status minus one as "status". For example, an mPayStatus of 1
		// becomes "0".
		map.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
		switch (type) {
			case 1:
				StatisticsLogger.logEvent("scb", map, false);
				break;

			case 2: //二级页面返回
				mUmengService.onEvent("b_sync_chinese_secondary_return_click");
				break;

			case 3: //练习记录
				StatisticsLogger.logEvent("sce", map, false);
				break;

			case 4: //任务
				StatisticsLogger.logEvent("scf", map, false);
				break;

			case 5: //自由练习
				StatisticsLogger.logEvent("scg", map, false);
				break;

			case 6: //新人礼包展示
				// The gift type is shifted down by two. For example, a giftType of 2 is reported
				// as "0" and 3 as "1".
				map.put("type", (exerciseSecondaryHomePageInfo.giftType - 2) + "");
				StatisticsLogger.logEvent("sc1w", map, false);
				break;

			case 7: //新人礼包豪礼领取按钮点击
				// Only a giftType of 2 counts as a first-time gift. Every other value logs the
				// renewal click.
				String action = exerciseSecondaryHomePageInfo.giftType == 2 ? "b_sync_chinese_secondary_gift_first_get_click" : "b_sync_chinese_secondary_gift_renew_get_click";
				mUmengService.onEvent(action);
				break;

			case 8:
				StatisticsLogger.logEvent("sch", map, false);
				break;

			case 9:
				mUmengService.onEvent("b_sync_chinese_secondary_midreview_click");
				break;

			case 10:
				StatisticsLogger.logEvent("sc1t", map, false);
				break;

			case 11:
				StatisticsLogger.logEvent("sc1u", map, false);
				break;

			case 12:
				StatisticsLogger.logEvent("sc1v", map, false);
				break;

			case 13: //续费用户礼包展示
				mUmengService.onEvent("b_sync_chinese_secondary_gift_renew_load");
				break;

			case 14: //续费用户豪礼续费按钮点击
				mUmengService.onEvent("b_sync_chinese_secondary_gift_renew_pay_click");
				break;

			case 15: //续费用户豪礼关闭按钮点击
				mUmengService.onEvent("b_sync_chinese_secondary_gift_renew_close_click");
				break;

			case 16: //排行榜领奖弹窗展示
				// This reaches through rankAwardInfo and awardInfo, so both must be non-null when
				// the award popup is shown.
				map.put("type", "" + exerciseSecondaryHomePageInfo.rankAwardInfo.awardInfo.awardType);
				StatisticsLogger.logEvent("sc21", map, false);
				break;

			case 17:
				// Case 17 logs the same event as case 15.
				mUmengService.onEvent("b_sync_chinese_secondary_gift_renew_close_click");
				break;

			case 18: //排行榜领奖弹窗关闭点击
				mUmengService.onEvent("b_sync_chinese_secondary_rank_award_close_click");
				break;

			case 19:
				// The rank award type is reported minus one. For example, 1 becomes "0".
				map.put("type", "" + (exerciseSecondaryHomePageInfo.rankAwardType - 1));
				StatisticsLogger.logEvent("sc22", map, false);
				break;

			case 31:
				// Cases 31 and 32 go through StatsReporter with a fresh empty map, so no status is
				// attached.
				StatsReporter.sendStats("scam", new HashMap<String, String>(), false);
				break;

			case 32:
				StatsReporter.sendStats("scan", new HashMap<String, String>(), false);
				break;

			default:
				break;
		}
	}




}
