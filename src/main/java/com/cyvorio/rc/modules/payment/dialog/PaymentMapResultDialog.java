/*
 * Shows a result dialog that lists reward cards from a JSON array, one inflated row per entry
 * appended to a container. onCreateView must run first: it gets the card service from the
 * activity, finds the container and wires the prize text to log an analytics event and dismiss.
 * addRewardItems then fills each row from the entry's fields and, for one card type, also pushes a
 * count to the card service.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMapResultDialog extends BaseDialog {

	private LinearLayout container;

	/**
	 * Obtained from the activity as a system service under a custom name; used only for card_type
	 * 4 rows.
	 */
	private StudyCardView cardManager;

	private TextView getPrizeText;

	@Override
	public View onCreateView() {
		cardManager = (StudyCardView) getActivityIn().getSystemService("com.cyvorio.card");
		View contentView = View.inflate(getActivityIn(), R.layout.dialog_payment_map_result, null);
		container = (LinearLayout) contentView.findViewById(R.id.ll_pay_map_container);
		getPrizeText = (TextView) contentView.findViewById(R.id.tv_payment_success_getprize);
		getPrizeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsUtils.trackEventName("b_aoshu_gift");
				dismiss();
			}
		});
		return contentView;
	}

	/**
	 * Appends rows, so repeated calls add to the existing ones. card_type picks description and
	 * icon: 1 and 2 set only those, 4 also sets the study card count from power_card_count (0 when
	 * the key is missing, as optInt returns), and any other type keeps the layout's default text
	 * and image.
	 */
	public void addRewardItems(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			View view = View.inflate(getActivityIn(), R.layout.layout_map_result_reward_item, null);
			JSONObject object = array.optJSONObject(i);
			TextView title = (TextView) view.findViewById(R.id.tv_payment_success_answer_title);
			TextView num = (TextView) view.findViewById(R.id.tv_payment_success_answer_num);
			TextView content = (TextView) view.findViewById(R.id.tv_payment_success_answer_content);
			ImageView img = (ImageView) view.findViewById(R.id.iv_payment_success_answer_img);

			title.setText(object.optString("card_name"));
			num.setText(object.optString("card_num"));
			
			if (object.optInt("card_type") == 1) {
				content.setText("获得关键的解题线索");
				img.setImageResource(R.drawable.dialog_pay_success_promptcard_icon);
			} else if (object.optInt("card_type") == 2) {
				content.setText("查看答案和解题过程");
				img.setImageResource(R.drawable.dialog_pay_success_answercard_icon);
			} else if (object.optInt("card_type") == 4) {
				content.setText("可增加20点体力值   ");
				cardManager.setStudyCards(object.optInt("power_card_count"));
				img.setImageResource(R.drawable.dialog_pay_success_manaulcard_icon);
			}
			container.addView(view);
		}
	}
}
