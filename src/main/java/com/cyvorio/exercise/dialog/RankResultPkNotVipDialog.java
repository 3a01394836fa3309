/*
 * Dialog for a user without the paid membership, showing the weekly PK rewards they could get and
 * offering to open it. createContentView inflates the layout and caches the text views and both
 * buttons. setRewards, setLockedMessage and setOnClickListeners write into those cached views, so
 * they only work after the content view is created. Each reward count is either shown as "x" plus
 * the number or hidden.
 */
package com.cyvorio.exercise.dialog;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

/**
 * 用于周pk赛 未开通布克
 */
public class RankResultPkNotVipDialog extends BaseDialog {
    private TextView contentText;
    private TextView pkNumText;
    private TextView coinNumText;
    private TextView cartoonNumText;
    private View closeBtn;
    private View payBtn;

    /**
     * 未开通 布克，发奖励
     */
    public RankResultPkNotVipDialog() {

    }

    @Override
    public View createContentView() {
        View view = View.inflate(getActivityIn(), R.layout.layout_exercise_rank_result_pk_not_vip, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        contentText = (TextView) view.findViewById(R.id.content);

        pkNumText = (TextView) view.findViewById(R.id.pk_num);
        coinNumText = (TextView) view.findViewById(R.id.coin_num);
        cartoonNumText = (TextView) view.findViewById(R.id.cartoon_num);

        payBtn = view.findViewById(R.id.pay_btn);
        closeBtn = view.findViewById(R.id.close_btn);
    }

    /**
     * Counts of zero or below hide their view with GONE, so it takes no space; for example (3, 0,
     * 5, l) shows "x3" and "x5" and removes the coin view. A null listener leaves payBtn's current
     * listener unchanged.
     */
    public void setRewards(int pkNum, int coinNum, int cartoonNum, View.OnClickListener l) {
        if (pkNum > 0) {
            pkNumText.setText("x" + pkNum);
        } else {
            pkNumText.setVisibility(View.GONE);
        }

        if (coinNum > 0) {
            coinNumText.setText("x" + coinNum);
        } else {
            coinNumText.setVisibility(View.GONE);
        }

        if (cartoonNum > 0) {
            cartoonNumText.setText("x" + cartoonNum);
        } else {
            cartoonNumText.setVisibility(View.GONE);
        }

        if (l != null) {
            payBtn.setOnClickListener(l);
        }
    }

    /**
     * msg is placed into the fixed sentence right after the membership name; the sentence has its
     * own line breaks.
     */
    public void setLockedMessage(String msg) {
        String content = "亲，由于你未开通布克" + msg + "，\n在上周的PK赛你未能上榜。现在开通，\n可以获得惊喜礼包，助你冲刺榜首哦！";
        contentText.setText(content);
    }

    /**
     * One listener goes on both the close and pay buttons, which replaces any pay listener from
     * setRewards; the listener can tell the two apart by view id.
     */
    public void setOnClickListeners(View.OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
        payBtn.setOnClickListener(listener);
    }
}
