/*
 * Shows a full-screen reward after the first finished book. onCreateView inflates the card layout.
 * onViewCreatedImpl starts the falling-pieces animation, lets a tap on the root close the dialog
 * and writes the card message. onDestroyImpl stops the animation. Callers must assign cardCount
 * before the view is built.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class CardRewardDialog extends BaseDialog {

    @AttachViewId(R.id.rl_parent)
    RelativeLayout rootLayout;

    @AttachViewId(R.id.rl_reward_card)
    RelativeLayout cardLayout;

    @AttachViewId(R.id.tv_card_reward)
    TextView rewardText;

    @AttachViewId(R.id.snowFall)
    SnowFall snowFall;

    /**
     * Card count shown in the message; it is read only when showReward runs, so assigning it after
     * the view exists leaves the text unchanged.
     */
    public int cardCount;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.fragment_reading_reward_card, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        int[] pieces = {R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8};

        snowFall.setSnowRes(pieces);
        // Started here and stopped only in onDestroyImpl, so the animation lasts as long as the
        // dialog.
        snowFall.start(2);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sits on the root layout, so a tap anywhere in the dialog closes it.
                CardRewardDialog.this.dismiss();
            }
        });

        showReward();
    }

    private void showReward() {
        cardLayout.setVisibility(View.VISIBLE);
        rewardText.setText("恭喜你！成功完成第一本图书！\n布克送你"+cardCount+"张卡，读书进度不能停~");
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        snowFall.stop();
    }
}
