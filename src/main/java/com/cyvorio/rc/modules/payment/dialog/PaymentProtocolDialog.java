/*
 * Shows a fixed protocol layout whose confirm text only closes the dialog; the listener is
 * attached after the base setup in onViewCreatedImpl, once the view is inflated.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class PaymentProtocolDialog extends BaseDialog {

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(), R.layout.dialog_payment_protocol, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
