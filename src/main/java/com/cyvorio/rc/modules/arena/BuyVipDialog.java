/*
 * Dialog that offers the VIP purchase. Callers may set the four public text fields before the view
 * is created, and any field left empty keeps the layout's own text. Both buttons play a click
 * sound. The buy button also logs an analytics event and opens the payment fragment, and both
 * buttons then dismiss the dialog.
 */
package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.payment.PkPaymentFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

public class BuyVipDialog extends BaseDialog {

	/**
	 * These texts are read only once, in onViewCreatedImpl, so changes made after the view exists
	 * are not shown.
	 */
	public CharSequence title = "";
	
	public CharSequence subTitle = "";
	
	public CharSequence desc1 = "";
	
	
	public CharSequence desc2 = "";
	
	private TextView titleView;
	
	private TextView subTitleView;
	
	private TextView desc1View;
	
	private TextView desc2View;
	
	private TextView buyVipView;
	
	private ImageView backView;
	
	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(),
				R.layout.dialog_arena_buy_vip, null);
	}

	@Override
	public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(rootView, savedInstanceState);
		
		titleView = (TextView) rootView.findViewById(R.id.arena_buy_vip_title);
		subTitleView = (TextView) rootView.findViewById(R.id.arena_buy_vip_sub_title);
		desc1View = (TextView) rootView.findViewById(R.id.arena_buy_vip_desc_1);
		desc2View = (TextView) rootView.findViewById(R.id.arena_buy_vip_desc_2);
		
		// An empty or null value is skipped, so the text defined in the layout stays visible.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		
		if (!TextUtils.isEmpty(subTitle)) {
			subTitleView.setText(subTitle);
		}
		
		if (!TextUtils.isEmpty(desc1)) {
			desc1View.setText(desc1);
		}
		
		if (!TextUtils.isEmpty(desc2)) {
			desc2View.setText(desc2);
		}
		
		buyVipView = (TextView) rootView.findViewById(R.id.arena_buy_vip);
		backView = (ImageView) rootView.findViewById(R.id.arena_buy_vip_back);
		buyVipView.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
	}

	
	/**
	 * The listener is set up as a field initializer, which runs in the constructor. It therefore
	 * already exists when onViewCreatedImpl attaches it to the buttons.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
			switch (v.getId()) {
			case R.id.arena_buy_vip:
				// The event is logged before the payment fragment is shown, and the dialog is
				// dismissed only after showFragment.
				AnalyticsUtils.trackEventName("b_arena_box_purchase");
                PkPaymentFragment fragment = BaseFragment.newFragment(
						getActivityIn(), PkPaymentFragment.class);
				showFragment(fragment);
				dismiss();
				break;
			case R.id.arena_buy_vip_back:
                dismiss();
				break;
			}
		}
	};
}
