/*
 * Shows a dialog whose confirm button closes it and then passes the click on to the callback given
 * through setCallback.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.view.View;
import android.widget.Button;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.student.pk.R;

public class PaymentBeforeDialog extends BaseDialog {

	private SafeClickListener callback;

	private Button confirmButton;

	@Override
	public View onCreateView() {
		View contentView = View.inflate(getActivityIn(), R.layout.dialog_payment_before, null);
		confirmButton = (Button) contentView.findViewById(R.id.btn_payment_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onClick(view);
			}
		});
		return contentView;
	}

	public void setCallback(SafeClickListener listener) {
		this.callback = listener;
	}
}
