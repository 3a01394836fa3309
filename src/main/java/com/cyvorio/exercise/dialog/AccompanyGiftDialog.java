/*
 * Dialog that shows a title, a subtitle and four reward counts, with one button whose click is
 * forwarded to the caller's listener. The setters only store values, which onViewCreatedImpl
 * copies into the views. They must therefore be called before the view is created, because later
 * calls do not update what is shown.
 */
package com.cyvorio.exercise.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

/**
 * 陪伴获得奖品的Dialog
 */

public class AccompanyGiftDialog extends BaseDialog {

    private TextView topTitleView;
    private TextView subTitleView;
    private TextView pkNumView;
    private TextView coinNumView;
    private TextView cartoonNumView;
    private TextView headFrameNumView;
    private Button singleButton;

    /**
     * These buffer setter values until the views exist; a value left unset is passed to setText as
     * null.
     */
    private String title;
    private String subTitle;
    private String rewardPkNum;
    private String rewardCoinNum;
    private String rewardCartoonNum;
    private String rewardHeadFrameNum;
    /**
     * Read when the button is clicked rather than when it is wired up, so it can be set before or
     * after the view is created; when it is null, taps do nothing.
     */
    View.OnClickListener clickListener;

    @Override
    public View createContentView() {

        return View.inflate(getActivityIn(), R.layout.exercise_accompany_gift_layout, null);

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        topTitleView = (TextView) view.findViewById(R.id.top_title);
        subTitleView = (TextView) view.findViewById(R.id.sub_title);
        pkNumView = (TextView) view.findViewById(R.id.pk_num);
        coinNumView = (TextView) view.findViewById(R.id.coin_num);
        cartoonNumView = (TextView) view.findViewById(R.id.cartoon_num);
        headFrameNumView = (TextView) view.findViewById(R.id.head_frame_num);
        // This is the only place the stored values reach the views.
        topTitleView.setText(title);
        subTitleView.setText(subTitle);
        pkNumView.setText(rewardPkNum);
        coinNumView.setText(rewardCoinNum);
        cartoonNumView.setText(rewardCartoonNum);
        headFrameNumView.setText(rewardHeadFrameNum);

        singleButton = (Button) view.findViewById(R.id.btn_single);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    //允许全屏
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The counts are shown exactly as passed, with no prefix or formatting added.
     */
    public void setRewards(String pkNum, String coinNum, String cartoonNum, String headFrameNum) {
        this.rewardPkNum = pkNum;
        this.rewardCoinNum = coinNum;
        this.rewardCartoonNum = cartoonNum;
        this.rewardHeadFrameNum = headFrameNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
