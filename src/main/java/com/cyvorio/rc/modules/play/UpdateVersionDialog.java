/*
 * Shows an update prompt that can display a prize icon and text built from UpdateInfo.
 * setUpdateInfo has to be called before the view is created, because onViewCreatedImpl reads
 * prizeInfo once to decide whether the prize area is visible. The back key is consumed, so this
 * dialog cannot be closed with back.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.update.DialogCallback;
import com.cyvorio.rc.commons.core.update.UpdateInfo;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * Update prompt that can show a prize; the prize is credited only when the dialog is destroyed
 * after isReward has been set.
 */
public class UpdateVersionDialog extends MessageDialog {

    private TextView prizeDesc;
    private ImageView prizeIcon;
    private UpdateInfo prizeInfo;
    private StudyCardView cardService;
    private DialogCallback dialogCallback;

    public boolean isReward = false;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_update_version, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The card service is looked up by name and may be null; grantPrize checks it before each
        // update.
        cardService = (StudyCardView) getSystemService("com.cyvorio.card");
        prizeDesc = (TextView) view.findViewById(R.id.tv_update_version_prize_desc);
        // No info, or an empty prizeType, hides both the prize frame and its info text.
        if (prizeInfo == null || TextUtils.isEmpty(prizeInfo.prizeType)) {
            view.findViewById(R.id.fl_prize).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_update_version_prize_info)).setVisibility(View.GONE);
        } else {
            prizeIcon = (ImageView) view.findViewById(R.id.iv_update_version_prize);
            // Unknown types map to resource 0 and to an empty text.
            prizeIcon.setImageResource(getPrizeIconRes(prizeInfo.prizeType));
            prizeDesc.setText(getPrizeText(prizeInfo.prizeType, prizeInfo.prizeNum));
        }
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.prizeInfo = updateInfo;
    }

    @Override
    public void onDestroyViewImpl() {
        // The grant depends only on isReward and prizeInfo, not on whether the prize area was
        // shown.
        if (isReward && prizeInfo != null) {
            grantPrize(prizeInfo.prizeType);
        }
        super.onDestroyViewImpl();
    }

    private void grantPrize(String type) {
        switch (type) {
            case "coin":
                if(cardService != null) {
                    // Coin prizes set the bonus to the current reward count plus prizeNum.
                    // Example: 40 and a prize of 10 give 50.
                    cardService.setCardBonus(cardService.getRewardCount() + prizeInfo.prizeNum);
                }
                break;
            case "manualCard":
                if(cardService != null) {
                    // Manual cards are added to the current study card count in the same way.
                    cardService.setStudyCards(cardService.getStudyCards() + prizeInfo.prizeNum);
                }
                break;
            // Integral prizes are displayed but change nothing here.
            case "integral":
                break;
        }
    }

    private int getPrizeIconRes(String type) {
        switch (type) {
            case "coin":
                return R.drawable.ic_gold_coin;
            case "manualCard":
                return R.drawable.ic_manual_card;
            case "integral":
                return R.drawable.ic_integral;
        }
        return 0;
    }

    private String getPrizeText(String type, int num) {
        String text = "";
        switch (type) {
            case "coin":
                text = "金币+" + num;
                break;
            case "manualCard":
                text = "体力卡+" + num;
                break;
            case "integral":
                text = "积分+" + num;
                break;
        }
        return text;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so it never reaches the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }
}
