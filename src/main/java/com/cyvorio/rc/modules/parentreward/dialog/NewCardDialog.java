/*
 * Announces a newly won card. onCreateView inflates the layout into dialogView and wires the
 * button to dismiss. onCreateViewImpl then reads the card model from the arguments and fills the
 * title and image in that inflated view, so onCreateView must have run first.
 */
package com.cyvorio.rc.modules.parentreward.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.student.pk.R;

/**
 * 新卡牌获得弹框
 */
public class NewCardDialog extends BaseDialog {

    private View dialogView;
    private RewardCardModel cardModel;

    @Override
    public View onCreateView() {

        dialogView = LayoutInflater.from(getActivityIn()).inflate(R.layout.dialog_reward_new_card, null);

        Button button = dialogView.findViewById(R.id.reward_card_locked_dialog_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    @Override
    public View onCreateViewImpl(Bundle args) {

        // Default image, kept when the card type matches none of the cases below.
        int imageId = R.mipmap.reward_new_card_1;

        Bundle arguments = getArguments();
        if (arguments != null) {
            cardModel = (RewardCardModel) arguments.getSerializable("bundle.key.card.model");
        }
        
        TextView title = dialogView.findViewById(R.id.reward_new_card_dialog_title);
        // The subject name is only a default title; card types 1 to 4 each replace it below.
        title.setText(cardModel.getSubjectName());

        ImageView imageView = dialogView.findViewById(R.id.reward_new_card_dialog_img);
        switch (cardModel.getCardType()) {
            case 1:
                title.setText("恭喜你通过完成作业获得家长奖励～");
                imageId = R.mipmap.reward_new_card_1;
                break;
            case 2:
                title.setText("恭喜你通过完成作业获得家长奖励～");
                imageId = R.mipmap.reward_new_card_3;
                break;
            case 3:
                title.setText("恭喜你通过完成作业获得家长奖励～");
                imageId = R.mipmap.reward_new_card_5;
                break;
            // Type 4 puts the subject name inside the congratulation text, where types 1 to 3 use
            // fixed homework wording.
            case 4:
                imageId = R.mipmap.reward_new_card_exercise;
                title.setText(String.format("恭喜你通过%s获得家长奖励～", cardModel.getSubjectName()));
                break;
        }
        imageView.setImageResource(imageId);

        // Hands back the base class's result once the inflated view has been filled.
        return super.onCreateViewImpl(args);

    }
}
