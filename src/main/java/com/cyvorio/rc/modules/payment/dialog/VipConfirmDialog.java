/*
 * Offers a discounted VIP price against the original price: confirm and cancel each log an
 * analytics event, dismiss, then call their own callback, while the close icon calls finish and
 * the back key is swallowed. showPrices fills the discount line and cancel label from price
 * strings in a Bundle and must run after onCreateView, which looks up the views.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.text.DecimalFormat;

public class VipConfirmDialog extends BaseDialog {
	private SafeClickListener confirmCallback;

	private SafeClickListener cancelCallback;

	private Button confirmButton;

	private Button cancelButton;
    
    private TextView discountText;
    
    private ImageView closeButton;
    
	@Override
	public View onCreateView() {
		View contentView = View.inflate(getActivityIn(), R.layout.dialog_payment_confirm_vip, null);
		confirmButton = (Button) contentView.findViewById(R.id.btn_payment_confirm);
		cancelButton = (Button) contentView.findViewById(R.id.btn_payment_cancel);
		discountText = (TextView) contentView.findViewById(R.id.vip_discount_txt);
		closeButton = (ImageView) contentView.findViewById(R.id.close_but);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses finish rather than dismiss, and calls neither callback.
				finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsUtils.trackEventName("b_books_buycard_super_discount");
				dismiss();
				// Both callbacks must be set before the user taps, since each is called
				// unconditionally after dismissing.
				confirmCallback.onClick(view);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsUtils.trackEventName("b_books_buycard_super_orig");
				dismiss();
				cancelCallback.onClick(view);

			}
		});
		return contentView;
	}

	public void setConfirmCallback(SafeClickListener listener) {
		this.confirmCallback = listener;
	}

	public void setCancelCallback(SafeClickListener listener) {
		this.cancelCallback = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Parses product_price and vip_price as floats, which throws on null or non-numeric strings,
	 * and formats with "#.00": for 30 and 19.9 the saving is "10.10" and the cancel label gets
	 * "30.00", while a saving below 1 such as 0.5 formats as ".50".
	 */
	public void showPrices(Bundle args){
		Float dOld=Float.parseFloat(args.getString("product_price"));
		Float dNew=Float.parseFloat(args.getString("vip_price"));
	
		DecimalFormat df=new DecimalFormat("#.00");  
	    
	    String dRest = df.format(dOld-dNew);
        String sVip = getActivityIn().getString(R.string.vip_discount);
        SpannableString spannableString = new SpannableString(String.format(sVip, dRest));
    	// Enlarges the saving to 19 dip; the span starts at fixed index 7, so the vip_discount
    	// string must put its placeholder there, and with "10.10" the span covers indices 7 to 12.
    	AbsoluteSizeSpan  ass = new AbsoluteSizeSpan(19, true);
    	spannableString.setSpan(ass, 7, 7+dRest.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        discountText.setText(spannableString);
        
        String cancelText = getActivityIn().getString(R.string.payment_be_vip_cancel);
		cancelButton.setText(String.format(cancelText, df.format(dOld)));
	}
}
