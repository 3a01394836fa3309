/*
 * Shows the user's rank and a level progress bar between the current and next level icons.
 * onCreateView builds the views, shows the rank from AppUtils at once and starts a load. onProcess
 * fetches level info, and onGet sets both level images and animates the bar from 0 to the level
 * rate as a percentage. The market button, hidden in pure mode, closes the dialog and opens the
 * rules web page.
 */
package com.cyvorio.rc.modules.blockade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.GradeInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 段位等级提示
 * 
 */
public class IntegralDialog extends BaseDialog {
	private TextView integralText, marketButton;
	private ImageView levelImage;
	private ImageView rightLevelImage;
	private ProgressBar levelProgress;
	private GradeInfo integralInfo;

	@Override
	public View onCreateView() {
		FrameLayout dialogView = (FrameLayout) View.inflate(getActivityIn(),
				R.layout.dialog_layout_integral, null);

		dialogView.findViewById(R.id.close_dialog_btn).setOnClickListener(
				clickListener);

		marketButton = (TextView) dialogView
				.findViewById(R.id.enter_market_btn);

		// Uses the same per-user pure-mode key as the coins dialog. When it is set, the button is
		// hidden and gets no listener.
		boolean isPure = PrefsUtils.getBoolean(
				"config_setting_is_pure" + AppUtils.getUserName(), false);
		if (isPure) {
			marketButton.setVisibility(View.GONE);
		} else {
			marketButton.setOnClickListener(clickListener);
		}
		integralText = (TextView) dialogView
				.findViewById(R.id.integral_count_text);
		// The rank is shown before the level request returns.
		integralText.setText(String.valueOf(AppUtils.getUserRank()));

		levelImage = (ImageView) dialogView.findViewById(R.id.level_img);

		rightLevelImage = (ImageView) dialogView
				.findViewById(R.id.right_level_img);

		levelProgress = (ProgressBar) dialogView
				.findViewById(R.id.level_progressbar);

		loadDefaultData(UPDATE_TYPE_DEFAULT);
		return dialogView;
	}

	@Override
	public DataResponse onProcess(int id, int status, Object... args) {
		String url = ApiUrls.getLevelInfoUrl();
		DataResponse response = new RequestBuilder<GradeInfo>().get(url,
				new GradeInfo(), -1L);
		return response;
	}

	@Override
	public void onGet(int id, int type, DataResponse reponse, Object... args) {
		super.onGet(id, type, reponse, args);
		integralInfo = (GradeInfo) reponse;
		// Level ids become strings by concatenation before the drawable lookup, so a gradeId of 3
		// is looked up as "3".
		levelImage.setImageResource(AppUtils.getLevelDrawableId(""
				+ integralInfo.gradeId));
		rightLevelImage.setImageResource(AppUtils.getLevelDrawableId(""
				+ integralInfo.nextGradeId));
		// The bar runs from 0 to 100 so the rate reads as a percentage. It is reset to 0 before
		// each animation starts.
		levelProgress.setMax(100);
		progress = 0;
		levelProgress.setProgress(progress);
		// The end value is cast to int first. A gradeRate of 0.456 gives 45.6, truncated to 45, so
		// the bar animates from 0 to 45 over 1000 ms; each update drops the fraction again through
		// intValue.
		ValueAnimator mAnimator = ValueAnimator.ofFloat(0.0F, (int) (integralInfo.gradeRate * 100.0));
		mAnimator.setDuration(1000L);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				Logger.d("dev", "value:" + value);
				levelProgress.setProgress(value.intValue());
			}
		});
		mAnimator.start();
	}

	@Override
	public void onFail(int id, int type, DataResponse reponse, Object... args) {
		// showContent follows the base failure handling. The level images and bar are left as
		// onCreateView set them.
		super.onFail(id, type, reponse, args);
		showContent();
	}

	/**
	 * integralText is assigned in onCreateView, so this setter only works after the view has been
	 * created.
	 */
	public void setIntegralText(CharSequence text) {
		integralText.setText(text);
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.close_dialog_btn:
				dismiss();
				break;

			case R.id.enter_market_btn:
				dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("title", "积分规则");
				bundle.putString("weburl", ApiUrls.getRuleUrl());
				getUIFragmentHelper().openWebPage(bundle);
				break;
			}
		}
	};

	/**
	 * Shared with onGet, which resets it to 0 before starting the animation.
	 */
	private int progress;

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progress < integralInfo.updateIntegral * integralInfo.gradeRate) {
				levelProgress.setProgress(progress++);
				if (progress < integralInfo.integral) {
					progressHandler.sendEmptyMessageDelayed(2, 20L);
				}
			}
		}
	};
}
