/*
 * Shows a reward prompt with gold and score counts, a shaking bag image and a button image that
 * replays a frame animation. Views are bound when the content view is created, so setRewardInfo
 * and setGuideText may be called only after that. Once the view exists, a load event is logged and
 * the bag shake starts looping. A handler message then begins a cycle that restarts the frame
 * animation every 4200 ms. onDestroyViewImpl removes pending messages, recycles the frames and
 * cancels the shake, ending both loops.
 */
package com.cyvorio.exercise.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;
import com.cyvorio.rc.commons.service.Analytics;

import java.lang.ref.WeakReference;

/**
 * vip 课程提示弹层
 */
public class MapVipDialog extends BaseDialog {

	private ImageView closeButton;
	protected Analytics statsService;
	/**
	 * The handler holds the dialog only weakly, so a pending delayed message does not by itself
	 * keep the dialog reachable.
	 */
	private DelayHandler delayHandler = new DelayHandler(this);
	private AnimationDrawable frameAnimation;
	/**
	 * Holds 24 frame drawables, played in order on the pay image.
	 */
	private int[] animFrames = {
			R.drawable.icon_exercise_map_vip_dialog_anniu_00,
			R.drawable.icon_exercise_map_vip_dialog_anniu_01,
			R.drawable.icon_exercise_map_vip_dialog_anniu_02,
			R.drawable.icon_exercise_map_vip_dialog_anniu_03,
			R.drawable.icon_exercise_map_vip_dialog_anniu_04,
			R.drawable.icon_exercise_map_vip_dialog_anniu_05,
			R.drawable.icon_exercise_map_vip_dialog_anniu_06,
			R.drawable.icon_exercise_map_vip_dialog_anniu_07,
			R.drawable.icon_exercise_map_vip_dialog_anniu_08,
			R.drawable.icon_exercise_map_vip_dialog_anniu_09,
			R.drawable.icon_exercise_map_vip_dialog_anniu_10,
			R.drawable.icon_exercise_map_vip_dialog_anniu_11,
			R.drawable.icon_exercise_map_vip_dialog_anniu_12,
			R.drawable.icon_exercise_map_vip_dialog_anniu_13,
			R.drawable.icon_exercise_map_vip_dialog_anniu_14,
			R.drawable.icon_exercise_map_vip_dialog_anniu_15,
			R.drawable.icon_exercise_map_vip_dialog_anniu_16,
			R.drawable.icon_exercise_map_vip_dialog_anniu_17,
			R.drawable.icon_exercise_map_vip_dialog_anniu_18,
			R.drawable.icon_exercise_map_vip_dialog_anniu_19,
			R.drawable.icon_exercise_map_vip_dialog_anniu_20,
			R.drawable.icon_exercise_map_vip_dialog_anniu_21,
			R.drawable.icon_exercise_map_vip_dialog_anniu_22,
			R.drawable.icon_exercise_map_vip_dialog_anniu_23
	};
	private TextView goldCountView;
	private TextView scoreCountView;
	private ImageView payImage;
	private TextView guideTextView;
	private RelativeLayout coinLayout;
	private ObjectAnimator bagAnimator;
	private ImageView bagImage;

	@Override
	public View createContentView() {
		View contentView = View.inflate(getActivityIn(), R.layout.exercise_map_vip_dialog, null);
		bindViews(contentView);
		return contentView;
	}

	public void bindViews(View view) {
		closeButton = (ImageView) view.findViewById(R.id.close_btn);
		bagImage = (ImageView) view.findViewById(R.id.iv_exercise_map_vip_bag);
		goldCountView = (TextView) view.findViewById(R.id.tv_gold_count);
		scoreCountView = (TextView) view.findViewById(R.id.tv_score_count);
		payImage = (ImageView) view.findViewById(R.id.iv_exercise_map_vip_pay);
		guideTextView = (TextView) view.findViewById(R.id.tv_exercise_vip_guide);
		coinLayout = (RelativeLayout) view.findViewById(R.id.exercise_map_vip_dialog_coin_layout);
		// This is the default close behaviour. setRewardInfo replaces this listener, after which
		// the close button dismisses only if the passed listener does.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key skips the base handling, so back presses do not reach
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts are prefixed with x, so gold 50 shows x50. The same click listener goes to all four
	 * tappable parts, so any of them triggers one action.
	 */
	public void setRewardInfo(int gold, int score, View.OnClickListener clickListener, View.OnClickListener closeListener) {
		goldCountView.setText("x" + gold);
		scoreCountView.setText("x" + score);
		payImage.setOnClickListener(clickListener);
		bagImage.setOnClickListener(clickListener);
		coinLayout.setOnClickListener(clickListener);
		guideTextView.setOnClickListener(clickListener);
		closeButton.setOnClickListener(closeListener);
	}

	public void setGuideText(String text) {
		guideTextView.setText(text);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		statsService = (Analytics) getSystemService("service_umeng");
		statsService.onEvent("b_sync_math_basic_unit_morecoin_popup_load");
		// The first frame animation starts after 4200 ms, and each handled message posts the next
		// one, which makes the cycle repeat.
		delayHandler.sendEmptyMessageDelayed(1, 4200);
		bagAnimator = createShakeAnimator(bagImage, 3);
		bagAnimator.setRepeatCount(ValueAnimator.INFINITE);
		bagAnimator.start();
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		delayHandler.removeCallbacksAndMessages(null);
		stopFrameAnimation();
		if (bagAnimator != null)
			bagAnimator.cancel();
	}

	private static class DelayHandler extends Handler {
		private WeakReference<MapVipDialog> dialogRef;

		public DelayHandler(MapVipDialog dialog) {
			dialogRef = new WeakReference<MapVipDialog>(dialog);
		}

		/**
		 * Only what == 1 is handled: it replays the frames and reposts itself with the same delay.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					dialogRef.get().startFrameAnimation();
					dialogRef.get().delayHandler.sendEmptyMessageDelayed(1, 4200);
					break;
				}
			}
		}
	}

	private void startFrameAnimation() {
		// The drawable is built once and reused. stopFrameAnimation nulls it, so a later start
		// builds a fresh one.
		if (frameAnimation == null) {
			frameAnimation = FrameAnimator.createAnimationDrawable(animFrames, 63, true);
		}
		// Stopping a running drawable first lets start replay it from the first frame.
		if (frameAnimation.isRunning()) {
			frameAnimation.stop();
		}
		payImage.setImageDrawable(frameAnimation);
		frameAnimation.start();
	}

	private void stopFrameAnimation() {
		// The frames are recycled before the reference is dropped.
		FrameAnimator.recycleFrames(frameAnimation);
		if (frameAnimation != null) {
			frameAnimation = null;
		}
	}

	/**
	 * With range 3, rotation swings between -6 and 6 degrees at tenths of the cycle and returns to
	 * 0 at the end. translationX jitters between -2 and 2 in steps of 0.16 of the cycle, and one
	 * cycle lasts 1000 ms.
	 */
	private ObjectAnimator createShakeAnimator(View view, int range) {
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofKeyframe("rotation", Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.1f, -2 * range),
						Keyframe.ofFloat(0.2f, -2 * range), Keyframe.ofFloat(0.3f, 2 * range), Keyframe.ofFloat(0.4f, -2 * range),
						Keyframe.ofFloat(0.5f, 2 * range), Keyframe.ofFloat(0.6f, -2 * range), Keyframe.ofFloat(0.7f, 2 * range),
						Keyframe.ofFloat(0.8f, -2 * range), Keyframe.ofFloat(0.9f, 2 * range), Keyframe.ofFloat(1, 0)),
				PropertyValuesHolder.ofKeyframe("translationX", Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.1f, -2),
						Keyframe.ofFloat(0.26f, 2), Keyframe.ofFloat(0.42f, -2), Keyframe.ofFloat(0.58f, 2),
						Keyframe.ofFloat(0.74f, -2), Keyframe.ofFloat(0.9f, 2), Keyframe.ofFloat(1, 0))
		);
		return animator.setDuration(1000L);
	}
}
