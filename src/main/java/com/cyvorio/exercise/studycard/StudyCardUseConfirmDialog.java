/*
 * Asks the user to confirm spending study cards on a product. setData stores the count, the
 * product text and the listener, then writes them into the views bound by createContentView, so it
 * must run after the view is created.
 */
package com.cyvorio.exercise.studycard;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class StudyCardUseConfirmDialog extends BaseDialog {
    private TextView productInfoText;
    private TextView cardCountText;
    private View confirmButton;
    private View closeButton;

    /**
     * Read only by updateViews; changing it on screen takes another setData call.
     */
    private int cardCount;
    private String productInfo;
    private UseConfirmListener confirmListener;

    @Override
    public View createContentView() {
        View dialogView = View.inflate(getActivityIn(), R.layout.study_card_use_confrim_dialog, null);

        productInfoText = (TextView) dialogView.findViewById(R.id.tv_buy_prodect_info);
        cardCountText = (TextView) dialogView.findViewById(R.id.tv_study_card_num);
        confirmButton = dialogView.findViewById(R.id.rl_confirm_use);
        closeButton = dialogView.findViewById(R.id.img_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    private void updateViews() {
        productInfoText.setText(productInfo);
        // Zero or negative counts are displayed as 0, e.g. -2 is shown as 0张.
        cardCountText.setText((cardCount > 0 ? String.valueOf(cardCount) : "0") + "张");
        // Without a listener, the confirm button gets no click handler and only the close button
        // reacts.
        if(null != confirmListener){
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog closes.
                    confirmListener.onConfirm();
                    dismiss();
                }
            });
        }
    }

    public void setData(int cardCount, String productInfo, UseConfirmListener listener) {
        this.cardCount = cardCount;
        this.productInfo = productInfo;
        this.confirmListener = listener;
        updateViews();
    }

    public interface UseConfirmListener {
        void onConfirm();
    }
}
