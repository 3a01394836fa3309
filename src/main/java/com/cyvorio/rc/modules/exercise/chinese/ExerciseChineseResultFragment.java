/*
 * Chinese result page over ExerciseResultFragment that, after the base view setup, sets Chinese
 * tip and title texts and hides two inherited views, then builds its own result buttons whose
 * placement and visibility depend on examResult. Pay routing follows the stored isStudyCardUser
 * flag, the new-card broadcast is left empty, and numbered events go to StatsReporter tagged with
 * pay status or, for one type, to a mode-dependent event name.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.exercise.ExerciseResultFragment;

import java.util.HashMap;

/***
 * 语文结果页Fragment
 */
public class ExerciseChineseResultFragment extends ExerciseResultFragment {
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		// The text and visibility changes follow super, so any values the base set for these views
		// are overridden.
		super.onViewCreatedImpl(view, savedInstanceState);
        setVipRewardTip(getString(R.string.exercise_chinese_result_vip_reward_tip));
		setKnowledgeTitle(getString(R.string.exercise_chinese_result_knowledge_point_title));
        bottomLayout.setVisibility(View.GONE);
		tieIcon.setVisibility(View.GONE);
	}

	@Override public String[] getFriendIds(Bundle bundle) {
		return new String[] { "exerciseChineseTask",
		"exerciseChineseMap",
		"exerciseChineseSecondaryHomePage" };
	}

	@Override
	protected void openPayOrVipPage() {
		// isStudyCardUser defaults to false, so the regular Chinese pay page is the fallback; no
		// arguments are passed.
		if(PrefsUtils.getBoolean("isStudyCardUser", false)){
			StudyCardExerciseChinesePayPageFragment payPageFragment  = BaseFragment.newFragment(getActivity(),
					StudyCardExerciseChinesePayPageFragment.class);
			showFragment(payPageFragment);
		}else {
			ExerciseChinesePayPageFragment payPageFragment  = BaseFragment.newFragment(getActivity(),
					ExerciseChinesePayPageFragment.class);
			showFragment(payPageFragment);
		}
	}

	@Override
	protected void addResultButtons() {
		// Posted to the UI thread since it inflates views and adds them to the hierarchy.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View btnsView = View.inflate(getActivity(), R.layout.layout_exercise_result_btn, null);
				RelativeLayout.LayoutParams btnslp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				btnslp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				View layoutRevise = btnsView.findViewById(R.id.layout_revise);
				TextView reviseBtn = (TextView) btnsView.findViewById(R.id.btn_exercise_result_revise);
				TextView nextBtn = (TextView) btnsView.findViewById(R.id.btn_exercise_result_next);
				TextView exerciseDoneBtn = (TextView) btnsView.findViewById(R.id.btn_exercise_result_done);
				TextView closeBtn = (TextView) btnsView.findViewById(R.id.btn_exercise_result_done_long);
				TextView coinsTv = (TextView) btnsView.findViewById(R.id.tv_exist_coins);
				TextView backBtn = (TextView) btnsView.findViewById(R.id.btn_exercise_result_back);
				// Result type 3 places the buttons inside topLayout below the VIP reward tip with
				// a 41dp top margin; other types place them in contentLayout below topLayout with
				// 15.5dp; the bottom margin is 33dp in both cases.
				if (examResult.resultType != 3) {
					btnslp.topMargin = DensityUtils.dip2px(15.5f);
					btnslp.bottomMargin = DensityUtils.dip2px(33);
					btnslp.addRule(RelativeLayout.BELOW, topLayout.getId());
					contentLayout.addView(btnsView, btnslp);
				} else {
					btnslp.topMargin = DensityUtils.dip2px(41);
					btnslp.bottomMargin = DensityUtils.dip2px(33);
					btnslp.addRule(RelativeLayout.BELOW, vipRewardTipLayout.getId());
					topLayout.addView(btnsView, btnslp);
				}

				// Fewer than three stars shows the revise row plus either the done button, when
				// nextCourseSectionId is "-1", or the next button; e.g. myStar 2 with "-1" gives
				// revise and done.
				if (examResult.myStar < 3) {
					layoutRevise.setVisibility(View.VISIBLE);
					if (examResult.nextCourseSectionId.equals("-1")) {
						exerciseDoneBtn.setVisibility(View.VISIBLE);
					} else {
						nextBtn.setVisibility(View.VISIBLE);
					}
					// Result type 3 labels the revise button as "repeat"; other types label it
					// "revise".
					if (examResult.resultType == 3) {
						reviseBtn.setText(getString(R.string.exercise_result_repeat_do));
					} else {
						reviseBtn.setText(getString(R.string.exercise_result_revise));
					}
				} else {
					// Three or more stars shows only the long done button at "-1", otherwise back
					// and next.
					if (examResult.nextCourseSectionId.equals("-1")) {
						closeBtn.setVisibility(View.VISIBLE);
					} else {
						backBtn.setVisibility(View.VISIBLE);
						nextBtn.setVisibility(View.VISIBLE);
					}
				}
				// The coin text shows only while not all coins have been collected.
				if (examResult.hasGetAllCoins) {
					coinsTv.setVisibility(View.GONE);
				} else {
					coinsTv.setVisibility(View.VISIBLE);
				}
				// Listeners go on all five buttons whatever their visibility, with this fragment
				// as the click handler; the coin text gets none.
				backBtn.setOnClickListener(ExerciseChineseResultFragment.this);
				nextBtn.setOnClickListener(ExerciseChineseResultFragment.this);
				reviseBtn.setOnClickListener(ExerciseChineseResultFragment.this);
				exerciseDoneBtn.setOnClickListener(ExerciseChineseResultFragment.this);
				closeBtn.setOnClickListener(ExerciseChineseResultFragment.this);
			}
		});
	}

	/**
	 * Empty, so no new-card broadcast is sent from this page.
	 */
	@Override
	protected void sendNewCardBroadcast() {
		//do nothing
	}

	@Override
	protected void reportEvent(int type, Object... objects) {
		HashMap<String, String> params = new HashMap<>();
		// status is "0" for pay status 1, "1" for 3, and absent otherwise.
		if(ExerciseHomePageFragment.mPayStatus == 1){
			params.put("status", "0");
		}else if(ExerciseHomePageFragment.mPayStatus == 3){
			params.put("status", "1");
		}
		// Type 2 hands three event names to reportByExerciseMode instead of sending a stat; types
		// without a case send nothing.
		switch (type){
			case 1:
				StatsReporter.sendStats("sc1e", params,
						false);
				break;
			case 2:
				//语文做题结果页-返回按钮点击
				reportByExerciseMode("b_sync_chinese_basic_result_return_click",
						"b_sync_chinese_midreview_result_return_click",
						"b_sync_chinese_midreview_video_result_return_click");
				break;
			case 3:
				StatsReporter.sendStats("sc1h", params,
						false);
				break;
			case 4:
				StatsReporter.sendStats("sc1i", params,
						false);
				break;
			case 5:
				StatsReporter.sendStats("sc1g", params,
						false);
				break;
			case 6:
				StatsReporter.sendStats("sc1j", params,
						false);
				break;
		}
	}
}
