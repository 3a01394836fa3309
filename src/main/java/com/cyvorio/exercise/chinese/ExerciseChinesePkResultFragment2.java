/*
 * Chinese rank page built on the shared rank fragment. It supplies the rank URL for each rank type
 * and shows the Chinese rule dialog scoped to province or not. It sends users who have not paid to
 * either the study-card pay page or the normal pay page. It opens PK home with this page's own
 * arguments. It maps action ids 1 to 9 onto statistics events, partly through StatisticsLogger and
 * partly through statsService.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseRankFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;

import java.util.HashMap;

/**
 * 语文排行榜
 */
public class ExerciseChinesePkResultFragment2 extends ExerciseRankFragment {
	@Override
	protected String buildRankUrl(int rankType) {
		return ExerciseUrls.getChineseRankPageUrl(rankType);
	}

	@Override
	protected void showRuleDialog() {
		// showAlignedDialog can return null. The null check below therefore guards both the cast
		// result and the show call.
		ExerciseChineseRankDialog rankDialog = (ExerciseChineseRankDialog) BaseDialog.showAlignedDialog(getActivity(),
				ExerciseChineseRankDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
		if (rankDialog != null) {
			// While rankInfo has not loaded yet, the dialog falls back to the non-province scope.
			rankDialog.setProvinceScope(rankInfo != null ? rankInfo.isProvince : false);
			rankDialog.show(this);
		}
	}

	@Override
	public String[] getFriendIds(Bundle args) {
		return new String[] { "exerciseChinesePkResult", "exerciseChineseSecondaryHomePage" };
	}

	@Override
	protected void openWebOrPay() {
		// A stored "isStudyCardUser" flag picks the study-card pay page. When the flag is missing,
		// it defaults to false, which leads to the normal pay page.
		if (PrefsUtils.getBoolean("isStudyCardUser", false)){
			StudyCardExerciseChinesePayPageFragment studyCardPayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class);
			showFragment(studyCardPayPageFragment);
		}else {
			ExerciseChinesePayPageFragment payPageFragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class);
			showFragment(payPageFragment);
		}
	}

	@Override
	protected void openPkHome() {
		ExerciseChinesePkHomePageFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePkHomePageFragment.class);
		// PK home receives this page's own arguments unchanged, such as the gift content that the
		// secondary home page passed in.
		fragment.setArguments(getArguments());
		showFragment(fragment);
	}

	@Override
	protected void trackEvent(int type, Object... objs) {
		// Users who have paid are reported as 1 and all others as 0. Only an mPayStatus of exactly
		// 3 counts as paid here.
		int payedValue = 1;
		HashMap<String, String> map = new HashMap<String, String>(); //用于保存统计内容
		switch (type) {
			case 1://打开页面
				map.put("pay_status", "" + (ExerciseHomePageFragment.mPayStatus == 3 ? payedValue : 0));
				StatisticsLogger.logEvent("sc34",map,false);
				break;
			case 2://切换省排行
				// The province switch event reads objs[0], so callers must pass the rank range as
				// the first extra argument.
				map.put("rank_range", "" + objs[0]);
				StatisticsLogger.logEvent("sc3d",map,false);
				break;
			case 3://返回
				// Cases 3, 4 and 9 go through statsService by name, and the status map is left
				// unused for them.
				statsService.onEvent("b_sync_chinese_rank_return_click");
				break;
			case 4://点击规则
				statsService.onEvent("b_sync_chinese_rank_rule_click");
				break;
			case 5:
				map.put("pay_status", "" + (ExerciseHomePageFragment.mPayStatus == 3 ? payedValue : 0));
				StatisticsLogger.logEvent("sc3a",map,false);
				break;
			case 6:
				map.put("pay_status", "" + (ExerciseHomePageFragment.mPayStatus == 3 ? payedValue : 0));
				StatisticsLogger.logEvent("sc3b",map,false);
				break;
			case 7://支付
				map.put("pay_status", "" + (ExerciseHomePageFragment.mPayStatus == 3 ? payedValue : 0));
				StatisticsLogger.logEvent("sc3c",map,false);
				break;
			case 8://支付——进入页面
				// The pay-page entry event sends the raw pay status minus one under "type", not
				// the 0/1 flag. For example, an mPayStatus of 4 is sent as "3".
				map.put("type", "" + (ExerciseHomePageFragment.mPayStatus - 1));
				StatisticsLogger.logEvent("sc39",map,false);
				break;
			case 9:
				statsService.onEvent("b_sync_chinese_rank_pk_click");
				break;
			default:
				break;
		}
	}
}
