/*
 * Builds a confirm-and-cancel notice dialog from the graded_pay_notice_dialog layout. onCreateView
 * inflates the layout and caches its views, the setters store the confirm text and listener, and
 * onViewCreatedImpl applies them to the buttons. The cancel button dismisses the dialog, because
 * onViewCreatedImpl replaces any listener stored earlier before wiring it. The confirm button's
 * background depends on the signed-in user's sex, and "1" selects the girl variant.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class GradedPayNoticeDialog extends BaseDialog {
	private ImageView iconView;
    private ImageView vipIcon;
	private TextView titleView;
	private TextView subTitleView;
	private Button cancelButton;
	private Button confirmButton;
	private RelativeLayout levelLayout;
	private RelativeLayout dialogLayout;
	private Button knowButton;

	private String iconUrl;
	private String confirmText;
	private String cancelText;

	private OnClickListener confirmListener;
	private OnClickListener cancelListener;

	@Override
	public View onCreateView() {
		View rootLayout=View.inflate(getActivityIn(), R.layout.graded_pay_notice_dialog, null);
		vipIcon = (ImageView) rootLayout.findViewById(R.id.iv_vip);
		iconView = (ImageView) rootLayout.findViewById(R.id.icon);
		titleView = (TextView) rootLayout.findViewById(R.id.title);
		subTitleView = (TextView) rootLayout.findViewById(R.id.sub_title);
		cancelButton = (Button) rootLayout.findViewById(R.id.btn_cancel);
		confirmButton = (Button) rootLayout.findViewById(R.id.btn_ok);

		levelLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_level);
		dialogLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_dialog);
		knowButton = (Button) rootLayout.findViewById(R.id.btn_i_know);
		return rootLayout;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GradedPayNoticeDialog.this.dismiss();
			}
		});
		if (!TextUtils.isEmpty(iconUrl)) {
			iconView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(iconUrl, new ImageViewTarget(iconView), R.drawable.reading_select_role_icon, null);
		}

		// This overwrites any listener given to setCancelButton, so cancel only dismisses. It also
		// replaces the identical listener set a few lines above.
		cancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				GradedPayNoticeDialog.this.dismiss();
			}
		};
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);
		// Null or empty text keeps the label from the layout.
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
		}
	}

	/**
	 * A null or empty title hides the view. The size is in dp, so 16 gives 16dp text that does not
	 * follow the system font scale.
	 */
	public void setTitleStyle(String title, int color, int size) {
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		titleView.setText(title);
		titleView.setTextColor(color);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	

	public void setIconResource(int resId) {
		iconView.setImageResource(resId);
	}


	/**
	 * The background is set at once, so the views must already be inflated. The text and listener
	 * only reach the button when onViewCreatedImpl runs afterwards.
	 */
	public void setConfirmButton(String text, OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		confirmButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().sex, "1") ? R.drawable.reading_dialog_confirm_girl_bg : R.drawable.reading_dialog_confirm_bg);
	}

	/**
	 * This only stores the values. onViewCreatedImpl later replaces the stored listener with one
	 * that dismisses.
	 */
	public void setCancelButton(String text, OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
	}
}
