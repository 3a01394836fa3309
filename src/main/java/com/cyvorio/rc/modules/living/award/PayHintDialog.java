/*
 * Shows a notice before payment, with two numbered description lines and a start button. Tapping
 * the start button dismisses the dialog and then calls the SafeClickListener passed to
 * setClickListener, if there is one. Tapping the parent view only dismisses. The colors of the
 * description lines are set by character ranges computed from the same literal pieces the strings
 * are built from.
 */
package com.cyvorio.rc.modules.living.award;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.student.pk.R;

/**
 *
 * @Description 互动直播支付前的提示框
 *
 */

public class PayHintDialog extends BaseDialog implements View.OnClickListener {
	public static final String TAG = PayHintDialog.class.getName();

	@AttachViewId(R.id.rl_parent_view)
	private View parentView;

	@AttachViewId(R.id.tv_start)
	private TextView startView;

	@AttachViewId(R.id.tv_desc_1)
	private TextView descOneText;

	@AttachViewId(R.id.tv_desc_2)
	private TextView descTwoText;

	/**
	 * Optional; when it is null the start button still dismisses the dialog.
	 */
	private SafeClickListener clickListener;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);

	}

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(), R.layout.dialog_popover_pay_hint, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
		parentView.setOnClickListener(this);
		startView.setOnClickListener(this);
		String descOneStr = "01 " + "购买前必须告诉爸爸妈妈";
		// The three-character number prefix is drawn lighter and the sentence after it darker, so
		// the color changes at index 3.
		SpannableStringBuilder sp1 = new SpannableStringBuilder(descOneStr);
		sp1.setSpan(new ForegroundColorSpan(Color.parseColor("#b6c6d4")),
				0, "01 ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp1.setSpan(new ForegroundColorSpan(Color.parseColor("#778da4")),
				"01 ".length(), descOneStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		descOneText.setText(sp1);

		// The string is built from four pieces, and each span boundary is the combined length of
		// the pieces before it. The pieces have 3, 3, 6 and 10 characters, so the ranges are 0–3,
		// 3–6, 6–12 and 12 to the end, with the third piece in the highlight color.
		String descTwoStr = "02 " + "请确保" + "电脑可以联网" + "，配备摄像头、麦克风";
		SpannableStringBuilder sp2 = new SpannableStringBuilder(descTwoStr);
		sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#b6c6d4")),
				0, "02 ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#778da4")),
				"02 ".length(), ("02 " +"请确保").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#fc575c")),
				("02 " +"请确保").length(), ("02 " +"请确保" + "电脑可以联网").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#778da4")),
				("02 " +"请确保" + "电脑可以联网").length(), descTwoStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		descTwoText.setText(sp2);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_start:
				// dismiss runs before the callback, so the listener acts after the dialog has
				// already been asked to close.
				dismiss();
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				break;
			case R.id.rl_parent_view:
				dismiss();
				break;
		}
	}


	public void setClickListener(SafeClickListener listener) {
		this.clickListener = listener;
	}

}
