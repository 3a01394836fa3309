/*
 * Builds a confirm/cancel dialog from an inflated layout and closes it on a button click or,
 * unless disabled, on a touch outside the content area. The constructor wires the views before it
 * creates the Dialog, so rootView exists when it becomes the content view. Each setter shows its
 * view as it fills it. Both buttons share one click logic that calls the stored ConfirmListener
 * and then dismissDialog, which also notifies the dismiss listener.
 */
package com.cyvorio.rc.modules.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.student.pk.R;

public class CommonSelectDialog {
    private ImageView icon;
    private TextView title;
    private TextView content;
    private Button cancelButton;
    private Button confirmButton;
    private Button onlyOneButton;
    private View rootView;
    private Dialog dialog;
    private ConfirmListener confirmListener;
    private OnSingleButtonListener onlyOneListener;
    private OnDismissListener dismissListener;
    /**
     * Defaults to true, so touches on the root view close the dialog unless setTouchDismiss(false)
     * is called.
     */
    private boolean touchDismiss = true;

    CommonSelectDialog(Context context) {
        initViews(context);
        dialog = new Dialog(context, R.style.CommonDialogStyle);
        // Applies the exercise module's DialogAnim style to the window's enter and exit
        // animations.
        dialog.getWindow().setWindowAnimations(com.cyvorio.exercise.R.style.DialogAnim);
        dialog.setContentView(rootView);
    }

    private void initViews(Context context) {
        this.rootView = View.inflate(context, R.layout.dialog_selected_reading_common, null);
        icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        title = (TextView) rootView.findViewById(R.id.tvTitle);
        content = (TextView) rootView.findViewById(R.id.tvContent);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        confirmButton = (Button) rootView.findViewById(R.id.btnConfirm);
        onlyOneButton = (Button) rootView.findViewById(R.id.btnOnlyOne);
        // Returns false so the touch is not consumed; every event of the gesture reaches
        // dismissDialog, whose isShowing check keeps later events from dismissing a second time.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchDismiss) {
                    dismissDialog();
                }
                return false;
            }
        });
        // Swallows clicks on the content area so they don't reach the dismissing root view.
        rootView.findViewById(R.id.flContentContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
    }

    void setIcon(int mipmapId) {
        // Switching to VISIBLE before filling means the icon appears once this setter is called;
        // the title and content setters work the same way.
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(mipmapId);
    }

    void setTitle(String text) {
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    void setContent(String text) {
        content.setVisibility(View.VISIBLE);
        content.setText(text);
    }

    void setButtons(String confirm, String cancel, ConfirmListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
        // Each button gets its own listener instance, which tells the two apart by view id;
        // calling setButtons again replaces the texts and the callback.
        confirmButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        confirmListener = listener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Calls the callback matching the clicked view's id, skipping it when that listener is null,
     * then dismisses in every case, so any click on a wired button closes the dialog.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    if (confirmListener != null) {
                        confirmListener.onCancel();
                    }
                    break;
                case R.id.btnConfirm:
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                    break;
                case R.id.btnOnlyOne:
                    if (onlyOneListener != null) {
                        onlyOneListener.onSingleClick();
                    }
                    break;
            }
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Acts only while the dialog is showing, so a second call, such as a touch after a button
        // click, neither dismisses again nor repeats the dismiss callback.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    void setTouchDismiss(boolean touchDismiss) {
        this.touchDismiss = touchDismiss;
    }

    public interface OnSingleButtonListener {
        void onSingleClick();
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
