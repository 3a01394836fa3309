/*
 * Packs a science result, its level and a played flag into a Bundle tagged with the
 * science_is_last_level action, then hands it to the given fragment's notifyFriendsDataChange.
 */
package com.cyvorio.rc.modules.science;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.QuestionAnalysisResult;
import com.cyvorio.rc.modules.util.BroadcastActions;

public class ScienceResultHelper {
	public static void sendScienceResult(BaseFragment fragment, QuestionAnalysisResult result, int resultLevel, boolean isPlayed) {
		Bundle bundle = new Bundle();
		bundle.putString(BroadcastActions.extraAction, "science_is_last_level");
		bundle.putSerializable("science_result", result);
		bundle.putInt("science_level", resultLevel);
		bundle.putBoolean("science_is_played", isPlayed);
		fragment.notifyFriendsDataChange(bundle);
	}
}
