/*
 * Builds a reading notice dialog from new_dialog_reading with two faces. One face has a title,
 * subtitle, icon and confirm and cancel buttons. The other is a level panel with a single button
 * that dismisses. Setters that touch views act at once and need the layout inflated. setIconUrl,
 * and the text and listeners from setConfirmButton and setCancelButton, are only stored, and
 * onViewCreatedImpl applies them. Unlike the pay notice dialog, the listener given to
 * setCancelButton is used as given.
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

public class ReadingNoticeDialog extends BaseDialog {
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
		View rootLayout=View.inflate(getActivityIn(), R.layout.new_dialog_reading, null);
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
		// The icon is shown and loaded only when a URL was set, with reading_select_role_icon as
		// the loader's default drawable.
		if (!TextUtils.isEmpty(iconUrl)) {
			iconView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(iconUrl, new ImageViewTarget(iconView), R.drawable.reading_select_role_icon, null);
		}

		// A null stored listener leaves the button doing nothing when tapped, so setCancelButton
		// must set one for cancel to act.
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
		}
	}

	/**
	 * A null or empty title hides the view, and anything else shows it.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works like setTitle but also sets the colour and a size in dp, which does not follow the
	 * system font scale.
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
	
	/**
	 * Makes the subtitle visible even when the text is empty.
	 */
	public void setSubTitle(String description) {
		subTitleView.setText(description);
		subTitleView.setVisibility(View.VISIBLE);
	}

	public void setIconResource(int resId) {
		iconView.setImageResource(resId);
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * The background is applied now, and sex "1" picks the girl variant. The text and listener
	 * wait for onViewCreatedImpl.
	 */
	public void setConfirmButton(String text, OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		confirmButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().sex, "1") ? R.drawable.reading_dialog_confirm_girl_bg : R.drawable.reading_dialog_confirm_bg);
	}

	public void setCancelButton(String text, OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
	}
	
	/**
	 * true shows the level panel and hides the normal body. It wires the know button to dismiss
	 * and styles it like the confirm button. false restores the normal body.
	 */
	public void showLevelLayout(boolean levelLayout) {
		if (levelLayout) {
			this.levelLayout.setVisibility(View.VISIBLE);
			this.dialogLayout.setVisibility(View.GONE);
			this.knowButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			this.knowButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().sex, "1") ? R.drawable.reading_dialog_confirm_girl_bg : R.drawable.reading_dialog_confirm_bg);
		} else {
			this.levelLayout.setVisibility(View.GONE);
			this.dialogLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setVipVisibility(int visibility) {
        this.vipIcon.setVisibility(visibility);
    }
}
