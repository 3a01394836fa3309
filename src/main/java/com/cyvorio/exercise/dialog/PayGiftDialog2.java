/*
 * Shows a gift payment prompt whose single button passes clicks to an optional listener. The
 * listener is read at click time, so setting it before or after the view is created both work, and
 * a null listener makes the button do nothing. The button does not dismiss the dialog itself.
 */
package com.cyvorio.exercise.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class PayGiftDialog2 extends BaseDialog {
    private Button confirmButton;

    View.OnClickListener confirmListener;

    @Override
    public View createContentView() {
        return View.inflate(getActivityIn(), R.layout.exercise_pay_gift_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        confirmButton = (Button) contentView.findViewById(R.id.btn_single);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
