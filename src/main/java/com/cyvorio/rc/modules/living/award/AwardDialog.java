/*
 * Shows a reward popup with a description, a "+" points value and a "+" coin value from the award
 * item, over a falling-pieces animation. setData must run before the view is created, because
 * onViewCreatedImpl ends by calling updateViews, which reads the item. The confirm button either
 * hands control to the ensure listener with the dialog left open (GENERAL_STAR) or closes the
 * dialog (any other type). Destroying the dialog reports the reward type to the destroy listener.
 */
package com.cyvorio.rc.modules.living.award;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.bean.LessonDetail;
import com.cyvorio.rc.base.bean.StarRewardList;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class AwardDialog extends BaseDialog implements View.OnClickListener {
	public static final String TAG = AwardDialog.class.getName();

	private OnDestroyListener destroyListener;
	private OnEnsureListener ensureListener;

	@AttachViewId(R.id.iv_close)
	private ImageView closeButton;
	@AttachViewId(R.id.btn_ensure)
	private TextView ensureButton;
	@AttachViewId(R.id.tv_desc_1)
	private TextView descText;
	@AttachViewId(R.id.tv_integral)
	private TextView integralText;
	@AttachViewId(R.id.tv_coin)
	private TextView coinText;

	@AttachViewId(R.id.spill_flower_view)
	private SnowFall snowFall;

	/**
	 * Defaults to GENERAL_STAR, so without setData the button gets the review label and confirm
	 * does not close the dialog.
	 */
	private LessonDetail.AlertType rewardType = LessonDetail.AlertType.GENERAL_STAR;

	/**
	 * Read in updateViews; set only through setData.
	 */
	private StarRewardList.StarRewardItem awardItem;

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(), R.layout.dialog_popover_work_award, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_black_60));

		ensureButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// Eight piece drawables feed the falling animation, which starts right after.
		snowFall.setSnowRes(new int[]{ R.drawable.piece_1, R.drawable.piece_2,
				R.drawable.piece_3, R.drawable.piece_4,
				R.drawable.piece_5, R.drawable.piece_6,
				R.drawable.piece_7, R.drawable.piece_8 });
		snowFall.start(2);

		mRootView.setClickable(true); // 拦截触摸事件，避免传递到底层View

		// Runs after the listeners are attached, so it only fills text; awardItem must already be
		// set.
		updateViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;

			case R.id.btn_ensure:
				// The same rewardType that picked the button label in updateViews picks the action
				// here.
				switch (rewardType) {
					case GENERAL_STAR:
						if (ensureListener != null) {
							ensureListener.onEnsure(rewardType);
						}
						return; // 不关闭窗口，交由监听者处理

					default:
						finish();
						return;
				}
		}
	}

	public void setData(StarRewardList.StarRewardItem awardItem, LessonDetail.AlertType rewardType) {
		this.awardItem = awardItem;
		this.rewardType = rewardType;
	}

	private void updateViews() {
		PhoneValidator.setText(descText, awardItem.txt);
		// The values are prefixed with a plus sign, so an integral of 5 shows as "+5".
		integralText.setText("+" + awardItem.integral);
		coinText.setText("+" + awardItem.coin);

		switch (rewardType) {
			case GENERAL_STAR:
				ensureButton.setText("查看老师批改");
				break;
			default:
				ensureButton.setText("确定");
				break;
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();

		// Stops the animation and drops the reference so that a later pass through here skips it.
		if (snowFall != null) {
			snowFall.stop();
			snowFall = null;
		}
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();

		// Fires after the base teardown, with the type given to setData or the default.
		if (destroyListener != null) {
			destroyListener.onDestroy(rewardType);
		}
	}

	public void setOnDestroyListener(OnDestroyListener listener) {
		destroyListener = listener;
	}

	public void setOnEnsureListener(OnEnsureListener ensureListener) {
		this.ensureListener = ensureListener;
	}

	public interface OnDestroyListener {
		public void onDestroy(LessonDetail.AlertType rewardType);
	}

	public interface OnEnsureListener {
		public void onEnsure(LessonDetail.AlertType rewardType);
	}
}
