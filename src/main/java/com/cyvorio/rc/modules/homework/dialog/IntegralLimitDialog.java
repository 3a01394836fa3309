/*
 * Tells the user that the daily integral cap for homework and speed-math contests has been
 * reached. The close button and the go-next button both dismiss the dialog. setLimit builds the
 * message as HTML with a grey lead-in, the limit in red and a plain second line. finish notifies
 * the listener set through setFinishListener, which reuses IntegralRewardDialog's listener type.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class IntegralLimitDialog extends BaseDialog {
    private TextView integralText;
    private IntegralRewardDialog.OnIntegralFinishListener finishListener;

    @Override
    public View onCreateView() {
        FrameLayout view = (FrameLayout) View.inflate(getActivityIn(),
                R.layout.dialog_layout_hw_integral_top, null);
        view.findViewById(R.id.close_dialog_btn).setOnClickListener(closeListener);
        view.findViewById(R.id.go_delocking_next_btn).setOnClickListener(closeListener);
        integralText = (TextView) view.findViewById(R.id.integral_text);
        return view;
    }

    /**
     * Needs integralText from onCreateView. For example, a limit of 50 renders the red part as
     * 上限为50.
     */
    public void setLimit(int limit) {
        CharSequence textRedWords = Html.fromHtml("<font color='#c1c1c1'>每日作业/速算比赛积分</font>"
                + "<font color='#ff6666'>上限为" + limit + "</font><br>"
                + "今天后续作业/速算比赛不再增加积分");
        integralText.setText(textRedWords);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    @Override
    public void finish() {
        // The superclass finishes first; a non-null listener is told afterwards.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public void setFinishListener(IntegralRewardDialog.OnIntegralFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
