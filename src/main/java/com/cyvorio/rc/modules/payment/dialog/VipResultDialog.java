/*
 * Shows a VIP result dialog that lists granted cards from a JSON array as inflated rows in a
 * container. onCreateView builds the view and wires the prize text to log an analytics event and
 * dismiss; addRewardItems must follow it because it writes into the container.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipResultDialog extends BaseDialog {

	private LinearLayout container;

	private TextView getPrizeText;

	@Override
	public View onCreateView() {
		View contentView = View.inflate(getActivityIn(), R.layout.dialog_payment_vip_result, null);
		container = (LinearLayout) contentView.findViewById(R.id.ll_pay_vip_container);
		getPrizeText = (TextView) contentView.findViewById(R.id.tv_payment_success_getprize);
		getPrizeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsUtils.trackEventName("b_vip_gift");
				dismiss();
			}
		});
		return contentView;
	}

	/**
	 * Appends one row per entry, so calling twice duplicates rows. card_type chooses icon,
	 * description and count format: 21 and 20 append different unit suffixes, 10 shows the bare
	 * number, and 11 prefixes it, so card_num 50 shows "获得+50". Any other type clears the image
	 * with resource 0 and leaves description and count at their layout defaults, while the name is
	 * set for every row.
	 */
	public void addRewardItems(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			View itemView = View.inflate(getActivityIn(), R.layout.layout_vip_result_reward_item, null);
			ImageView img = (ImageView) itemView.findViewById(R.id.iv_payment_vip_img);
			TextView name = (TextView) itemView.findViewById(R.id.tv_payment_vip_name);
			TextView des = (TextView) itemView.findViewById(R.id.tv_payment_vip_desc);
			TextView count = (TextView) itemView.findViewById(R.id.tv_payment_vip_count);
			JSONObject object = array.optJSONObject(i);

			name.setText(object.optString("card_name"));
			if (object.optInt("card_type") == 21) {//漫画卡
				img.setImageResource(R.drawable.icon_vip_center_cartoon);
				des.setText("可用来解锁小象布克最新漫画");
				count.setText(object.optString("card_num") + "张");
			} else if (object.optInt("card_type") == 20) {//关卡卡
				img.setImageResource(R.drawable.icon_vip_center_key);
				des.setText("可用来解锁学霸计划闯关关卡");
				count.setText(object.optString("card_num") + "把");
			} else if (object.optInt("card_type") == 10) {
				img.setImageResource(R.drawable.icon_vip_center_mannal);
				des.setText("会员期间体力值上限增加");
				count.setText(object.optString("card_num"));
			} else if (object.optInt("card_type") == 11) {
				img.setImageResource(R.drawable.icon_vip_center_coin);
				des.setText("班群大乱斗获胜金币增加");
				count.setText("获得+" + object.optString("card_num"));
			} else {
				img.setImageResource(0);
			}
			container.addView(itemView);
		}
	}
}
