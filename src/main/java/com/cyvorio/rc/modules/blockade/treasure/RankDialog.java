/*
 * Shows a ranking reward notice in a dialog. onCreateView inflates the layout and keeps the image
 * and two text views, and showRank later fills them from a RankRewardNotice. The close button and
 * the back key both report to an optional DialogDismissListener with code 1. showRank relies on
 * the views captured in onCreateView, so it must run after the view has been created.
 */
package com.cyvorio.rc.modules.blockade.treasure;

import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class RankDialog extends BaseDialog {

	private ImageView rankImage;
	private TextView rankText,rankDescText;

	private DialogDismissListener dismissListener;

	@Override
	public View onCreateView() {
		View view = View.inflate(getActivityIn(), R.layout.dialog_layout_rank_top, null);
		view.findViewById(R.id.close_dialog_btn).setOnClickListener(closeListener);
		rankImage = (ImageView) view.findViewById(R.id.dialog_rank_img);
		rankText = (TextView) view.findViewById(R.id.dialog_rank_text);
		rankDescText = (TextView) view.findViewById(R.id.dialog_rank_desc_text);
		return view;
	}

	/**
	 * Does nothing for a null notice. Reward types 1, 2 and 3 pick the coin, card or empty icon,
	 * and any other value leaves the current image. Type 1 uses the national board wording and
	 * type 2 the school board wording. Ranks 0 to 100 are shown as a number, and anything else,
	 * for example 150 or -1, shows the placeholder text. Any other type leaves the rank text as it
	 * was. A null msg falls back to a fixed unknown-rank text.
	 */
	public void showRank(AppConfig.RankRewardNotice rankRewardNotice) {
		if(rankRewardNotice != null) {
			switch (rankRewardNotice.rewardType) {
			case 1:
				rankImage.setImageResource(R.drawable.icon_reward_conis);
				break;
			case 2:
				rankImage.setImageResource(R.drawable.icon_reward_card);
				break;
			case 3:
				rankImage.setImageResource(R.drawable.icon_reward_none);
				break;
			}
		
			switch (rankRewardNotice.type) {
			case 1:
				if (rankRewardNotice.rank >= 0 && rankRewardNotice.rank <= 3) {
					rankText.setText("全国榜第" + rankRewardNotice.rank + "名");
				} else if (rankRewardNotice.rank > 3 && rankRewardNotice.rank <= 100) {
					rankText.setText("全国榜第" + rankRewardNotice.rank + "名");
				} else {
					rankText.setText("全国榜第n名");
				}
				break;
			case 2:
				if (rankRewardNotice.rank >= 0 && rankRewardNotice.rank <= 3) {
					rankText.setText("学校榜第" + rankRewardNotice.rank + "名");
				} else if (rankRewardNotice.rank > 3 && rankRewardNotice.rank <= 100) {
					rankText.setText("学校榜第" + rankRewardNotice.rank + "名");
				} else {
					rankText.setText("学校榜第n名");
				}
				break;
			}
			rankDescText.setText(rankRewardNotice.msg != null ? rankRewardNotice.msg : "未知名次");
		}
	}
	
    /**
     * Dismisses first and then notifies the listener, so the listener runs with the dialog already
     * closing.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			if (dismissListener != null) {
				dismissListener.onDismiss(RankDialog.this, 1);
			}
		}
	};
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Only the back key notifies the listener here; the key event is still passed to
    	// super.onKeyDown, whose result is returned.
    	if((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (dismissListener != null)){
    		dismissListener.onDismiss(this, 1);
    	}
        return super.onKeyDown(keyCode, event);  
    }


	public void setDismissListener(DialogDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
