/*
 * Builds a reward card from the unlock reward layout, filled from rewardInfo. Call setRewardInfo
 * before the view is created, because onCreateView reads the field once; a later call does not
 * change a card already shown. The close button only dismisses the card.
 */
package com.cyvorio.rc.modules.unlock.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * Shows a reward pop window of the gmc page: its picture and name. With no pop window info the
 * dialog shows a plain reward notice.
 */
public class RewardDialog extends BaseDialog {

    /**
     * When this stays null, the default title shows and no picture is requested, so the image
     * keeps the layout's own content.
     */
    private AppConfig.PopWindowInfo rewardInfo;

    public void setRewardInfo(AppConfig.PopWindowInfo info) {
        this.rewardInfo = info;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_unlock_reward, null);
        TextView title = (TextView) view.findViewById(R.id.tv_unlock_title);
        ImageView picture = (ImageView) view.findViewById(R.id.iv_unlock_picture);
        if (rewardInfo != null) {
            title.setText(rewardInfo.popWindowName);
            // The picture is loaded by its address into the view; the call is made only when pop
            // window info exists.
            ImageLoader.getInstance().loadImage(rewardInfo.pic, picture, 0);
        } else {
            title.setText("恭喜获得奖励");
        }
        view.findViewById(R.id.btn_unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
