/*
 * Dialog for a member that shows weekly ranking rewards (PK and coin counts) and an optional
 * content text. Views are looked up when the content view is created. At that point the pay button
 * is bound to the dialog itself, whose onClick logs an analytics event and dismisses. setRewards
 * can replace that listener, and setContent changes the text only when it is non-empty.
 */
package com.cyvorio.exercise.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.Analytics;

/**
 * 用于周排行榜 开通布克
 */
public class RankResultPkVipDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Used by onClick to log the close event.
     */
    protected Analytics statistics;
    private TextView contentText;
    private TextView pkNumText;
    private TextView coinNumText;
    private View payBtn;

    public RankResultPkVipDialog() {

    }

    @Override
    public View createContentView() {
        View view = View.inflate(getActivityIn(), R.layout.layout_exercise_rank_result_pk_vip, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        contentText = (TextView) view.findViewById(R.id.content);

        pkNumText = (TextView) view.findViewById(R.id.pk_num);
        coinNumText = (TextView) view.findViewById(R.id.coin_num);

        payBtn = view.findViewById(R.id.pay_btn);
        // The dialog's own onClick is the default handler; a listener passed to setRewards takes
        // its place.
        payBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Logs before dismissing, so the event is recorded while the dialog is still up.
        statistics.onEvent("b_sync_math_secondary_rank_award_close_click");
        dismiss();
    }

    /**
     * Counts of zero or below hide their view with GONE. A non-null l replaces this dialog as the
     * pay button's listener, so the logging and dismiss in onClick stop running for that button.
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

        if (l != null) {
            payBtn.setOnClickListener(l);
        }
    }

    public void setContent(String content) {
        // A null or empty string keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }
}
