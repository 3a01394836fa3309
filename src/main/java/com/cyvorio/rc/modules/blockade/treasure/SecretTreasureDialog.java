/*
 * Builds the secret-treasure unlock dialog from its layout, routing the close, unlock and
 * VIP-center views to one shared click listener and keeping the power and cost text views as
 * fields.
 */
package com.cyvorio.rc.modules.blockade.treasure;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class SecretTreasureDialog extends BaseDialog {
	
	private View.OnClickListener clickListener;
	
	private TextView consumePowerText;
	private TextView costText;
	
	@Override
	public View onCreateView() {
		FrameLayout viewGroup = (FrameLayout) View
				.inflate(getActivityIn(), R.layout.dialog_layout_secret_treasure, null);

		// The listener field is read when the view is inflated, so whatever it holds at that
		// moment is what these views get.
		viewGroup.findViewById(R.id.close_dialog_btn).setOnClickListener(clickListener);
		viewGroup.findViewById(R.id.deblock_treasure_btn).setOnClickListener(clickListener);
		
		TextView goVipText = (TextView)viewGroup.findViewById(R.id.go_vip_center);
		goVipText.getPaint().setAntiAlias(true);
		goVipText.setOnClickListener(clickListener);
		
		consumePowerText = (TextView) viewGroup.findViewById(R.id.consume_power_text);
		costText = (TextView) viewGroup.findViewById(R.id.cost_value_text);
		
		return viewGroup;
	}
	
}
