/*
 * Chinese-subject version of the PK record page. It builds the record request URL from a uid and a
 * type, and it turns action ids 1 to 3 into statistics events that carry the user's pay status.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.PkRecordFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;

import java.util.HashMap;

/**
 * 语文公用base
 */
public class ExerciseChineseBaseFragment extends PkRecordFragment {


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
	}

	/**
	 * 请求参数
	 */
	@Override
	protected String buildPageParams(String uid, int type) {
		return ExerciseUrls.getChineseOwnerPkRecordUrl(uid, type);
	}

	/**
	 * Action ids 1, 2 and 3 each log their own event code. Any other id logs nothing, though the
	 * map is still built.
	 */
	@Override
	protected void trackEvent(int actionId, Object... objs) {
		HashMap<String, String> map = new HashMap<String, String>(); //用于保存统计内容
		// The status is the pay status shifted down by one. For example, an mPayStatus of 3 is
		// sent as "2".
		map.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
		switch (actionId) {
			case 1:
				StatisticsLogger.logEvent("sc5r", map, false);
				break;
			case 2:
				StatisticsLogger.logEvent("sc5t", map, false);
				break;
			case 3:
				StatisticsLogger.logEvent("sc5s", map, false);
				break;
			default:
				break;
		}
	}
	
}
