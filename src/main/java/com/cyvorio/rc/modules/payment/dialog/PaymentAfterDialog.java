/*
 * Shows a dialog with a finish and a problem button that share one caller-supplied click listener,
 * and swallows the back key so the dialog stays open until other code closes it.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class PaymentAfterDialog extends BaseDialog {

	private View.OnClickListener clickListener;

	private Button finishButton;

	private Button problemButton;

	@Override
	public View onCreateView() {
		View contentView = View.inflate(getActivityIn(), R.layout.dialog_payment_after, null);
		finishButton = (Button) contentView.findViewById(R.id.btn_payment_finish);
		problemButton = (Button) contentView.findViewById(R.id.btn_payment_problem);
		return contentView;
	}

	/**
	 * Stores the listener and attaches it to both buttons; the buttons are found in onCreateView,
	 * so this must run after the view is built, and a null listener leaves the buttons as they
	 * were.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		if (clickListener != null) {
			finishButton.setOnClickListener(clickListener);
			problemButton.setOnClickListener(clickListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back so it never reaches the base handler.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
