/*
 * Shows a coin reward in the same way as the card reward. onCreateView inflates the coin layout.
 * onViewCreatedImpl starts the falling-pieces animation, makes a tap on the root close the dialog
 * and shows the coin icon with its total. onDestroyImpl stops the animation. Callers must set
 * coinCount before the view is created.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class CoinRewardDialog extends BaseDialog {

    @AttachViewId(R.id.rl_parent)
    RelativeLayout rootLayout;

    @AttachViewId(R.id.rl_reward_coin)
    RelativeLayout coinLayout;

    @AttachViewId(R.id.iv_coin_reward)
    ImageView coinIcon;

    @AttachViewId(R.id.tv_coin_reward)
    TextView coinText;

    @AttachViewId(R.id.snowFall)
    SnowFall snowFall;

    /**
     * Read once by showReward during view creation; for coinCount 5 the label reads "金币+5".
     */
    public int coinCount;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.fragment_reading_reward_coin, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        int[] pieces = {R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8};

        snowFall.setSnowRes(pieces);
        snowFall.start(2);

        // Attached to the root layout, so a tap anywhere in the dialog dismisses it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoinRewardDialog.this.dismiss();
            }
        });

        showReward();
    }

    private void showReward() {
        coinLayout.setVisibility(View.VISIBLE);
        coinIcon.setImageResource(R.drawable.reading_reward_coin);
        coinText.setText("金币+" + coinCount);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the animation started in onViewCreatedImpl, so it ends together with the dialog.
        snowFall.stop();
    }
}
