/*
 * Shows a rank result prompt with one pay button that reports the click to an optional listener
 * and then always dismisses.
 */
package com.cyvorio.exercise.dialog;

import android.view.View;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

/**
 * 排行榜结果页dialog
 */
public class RankResultDialog extends BaseDialog {

    private ResultListener resultListener;

    public interface ResultListener {
        void onPayClick(View v);
    }

    @Override
    public View createContentView() {
        View v = View.inflate(getActivityIn(), R.layout.layout_exercise_rank_result_nopk, null);
        bindPayButton(v);
        return v;
    }

    private void bindPayButton(View contentView) {
        View payButton = contentView.findViewById(R.id.pay_btn);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be null or set after creation.
                // Dismissal happens either way.
                if (resultListener != null) {
                    resultListener.onPayClick(v);
                }
                dismiss();
            }
        });
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
