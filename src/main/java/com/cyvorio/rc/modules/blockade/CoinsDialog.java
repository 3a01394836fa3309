/*
 * Shows the user's coin count with a close button and a market button. The count view is found in
 * onCreateView and filled later through setCountText. The market entry closes the dialog and opens
 * the coin market as a web page.
 */
package com.cyvorio.rc.modules.blockade;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class CoinsDialog extends BaseDialog {

	private TextView mCountText;

	@Override
	public View onCreateView() {
		FrameLayout dialogView = (FrameLayout) View.inflate(getActivityIn(),
				R.layout.dialog_layout_conis, null);

		dialogView.findViewById(R.id.close_dialog_btn).setOnClickListener(
				mClickListener);

		TextView marketButton = (TextView) dialogView
				.findViewById(R.id.enter_market_btn);

		TextView promptText = (TextView) dialogView
				.findViewById(R.id.tv_dialog_conis_prompt);

		mCountText = (TextView) dialogView.findViewById(R.id.conis_count_text);

		// The pure-mode flag is stored per user, keyed by the setting name with the user name
		// appended. When it is true the prompt and market button are hidden, though the button
		// still receives the listener.
		boolean isPure = PrefsUtils.getBoolean(
				"config_setting_is_pure" + AppUtils.getUserName(), false);
		if (isPure) {
			promptText.setVisibility(View.GONE);
			marketButton.setVisibility(View.GONE);
		}

		marketButton.setOnClickListener(mClickListener);
		return dialogView;
	}

	/**
	 * Ignores null text, and also calls made before onCreateView has found the count view.
	 */
	public void setCountText(CharSequence text) {
		if (text != null && mCountText != null)
			mCountText.setText(text);
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close_dialog_btn:
				dismiss();
				break;

			// Dismisses before opening the web page, which is described by the bundle's "title"
			// and "weburl" entries.
			case R.id.enter_market_btn:
				dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("title", "金币商城");
				bundle.putString("weburl", ApiUrls.getMarketUrl());
				getUIFragmentHelper().openWebPage(bundle);
				break;

			}
		}
	};
}
