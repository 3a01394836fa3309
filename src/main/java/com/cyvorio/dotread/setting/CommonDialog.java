/*
 * Wraps an Android Dialog around a fixed layout with an optional icon, content text and
 * confirm/cancel buttons, and each setter reveals the part it fills. Every button press runs its
 * listener and then closes the dialog. While cancelable, a touch that reaches the root view
 * outside the content container also closes it. dismissIfShowing is the one exit path that
 * notifies the dismiss listener.
 */
package com.cyvorio.dotread.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.dotread.R;

public class CommonDialog {
    public interface ButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    public interface OnlyOneListener {
        void onOnlyOneClick();
    }

    public interface DismissListener {
        void onDismiss();
    }

    private Button confirmButton;
    private Button cancelButton;
    private Button onlyOneButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 内容
     */
    private TextView contentView;
    private ImageView iconView;

    private View rootView;

    private ButtonClickListener callback;
    private OnlyOneListener onlyOneListener;
    private Dialog dialog;

    private boolean cancelable = true;
    private DismissListener dismissListener;

    public CommonDialog(Context context) {
        rootView = View.inflate(context, R.layout.layout_common_dialog, null);
        dialog = new Dialog(context, R.style.CommonDialogStyle);
        // Window animations are applied to the dialog's window, separate from the style passed to
        // the Dialog constructor.
        dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
        iconView = (ImageView) rootView.findViewById(R.id.ivIcon);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        confirmButton = (Button) rootView.findViewById(R.id.btnConfirm);
        onlyOneButton = (Button) rootView.findViewById(R.id.btnOnlyOne);

        // This empty listener makes the content container consume touches, so touches inside it
        // never reach the root's touch listener below and do not close the dialog.
        rootView.findViewById(R.id.flContentContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (cancelable) {
                    // Dismisses on the first touch event that reaches the root, and returning
                    // false leaves that event unconsumed.
                    dismissIfShowing();
                }
                return false;
            }
        });
        dialog.setContentView(rootView);
    }

    public void setIcon(int icon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(icon);
    }

    public void setContent(String content) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(content);
    }

    /**
     * Both buttons are shown and share the callback. The callback may be null, in which case a
     * press only closes the dialog.
     */
    public void setButtons(String confirmButtonText, String cancelButtonText, ButtonClickListener callback) {
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setText(confirmButtonText);
        cancelButton.setText(cancelButtonText);
        confirmButton.setOnClickListener(new ButtonClickHandler());
        cancelButton.setOnClickListener(new ButtonClickHandler());
        this.callback = callback;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Dispatches by view id, so one class serves all three buttons, and the dismiss after the
     * branches runs on every press.
     */
    private class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnConfirm) {
                if (callback != null) {
                    callback.onConfirm();
                }
            } else if (id == R.id.btnCancel) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (id == R.id.btnOnlyOne) {
                if (onlyOneListener != null) {
                    onlyOneListener.onOnlyOneClick();
                }
            }
            dismissIfShowing();
        }
    }

    /**
     * The isShowing guard means a dialog that is already hidden is not dismissed again and does
     * not notify the listener a second time.
     */
    private void dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }
}
