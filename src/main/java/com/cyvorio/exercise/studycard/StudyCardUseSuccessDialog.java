/*
 * Shows a product message with a confirm button. setData wraps the text in a
 * SpannableStringBuilder and attaches the listener to the views bound in createContentView, so it
 * must run after the view exists.
 */
package com.cyvorio.exercise.studycard;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class StudyCardUseSuccessDialog extends BaseDialog {
    private TextView productInfoText;
    private View confirmButton;

    private SpannableStringBuilder productInfo;
    private UseSuccessListener successListener;

    @Override
    public View createContentView() {
        View dialogView = View.inflate(getActivityIn(), R.layout.study_card_use_success_dialog, null);

        productInfoText = (TextView) dialogView.findViewById(R.id.tv_buy_prodect_info);
        confirmButton = dialogView.findViewById(R.id.rl_confirm_use);

        return dialogView;
    }

    private void updateViews() {
        productInfoText.setText(productInfo);
        // Without a listener, the confirm button gets no click handler.
        if(null != successListener){
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the use-confirm dialog, this click only calls the listener and does
                    // not dismiss the dialog.
                    successListener.onConfirm();
                }
            });
        }
    }

    public void setData(String productInfo, UseSuccessListener listener) {
        this.productInfo = new SpannableStringBuilder(productInfo);
        this.successListener = listener;
        updateViews();
    }

    public interface UseSuccessListener {
        void onConfirm();
    }
}
