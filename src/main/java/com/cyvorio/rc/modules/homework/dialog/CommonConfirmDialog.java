/*
 * Shows a confirmation dialog with an optional title, optional content and confirm/cancel buttons,
 * and reports the pressed button to a DialogHelper item listener as index 0 or 1. onCreateView
 * inflates the layout and initViews finds the views, so setDialogContent works only after the view
 * exists. The outsideCancelable flag is shared by the root touch listener and
 * setOutsideTouchCancelable. That setter also sets the back-key flag that onKeyDown reads.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

public class CommonConfirmDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    /**
     * Built anew by each setDialogContent call and shared by the confirm and cancel views; null
     * until then.
     */
    private View.OnClickListener listener;

    /**
     * Read by onKeyDown: while false, which is the default, the back key is consumed.
     * setOutsideTouchCancelable always gives it the same value as outsideCancelable.
     */
    private boolean disableBackKey;

    /**
     * True by default, so a touch on the root view dismisses the dialog until
     * setOutsideTouchCancelable(false) is called.
     */
    private boolean outsideCancelable = true;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_math_exam_common, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }


    private void initViews(View view) {
        titleView = (TextView) view.findViewById(com.cyvorio.dotread.R.id.dialog_common_title);
        contentView = (TextView) view.findViewById(R.id.dialog_common_content);
        // Outside cancel starts on, matching the outsideCancelable default.
        setCanceledOnTouchOutside(true);
        // If getRootView returns null, no root touch dismissal is installed and only
        // setCanceledOnTouchOutside applies.
        View root = getRootView();
        if (root != null) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch on the root dismisses while outside cancel is on; errors are swallowed
                    // so a touch during teardown cannot crash. Returning false lets the touch go on.
                    try {
                        if (outsideCancelable) {
                            dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            });
        }

        confirmView = (TextView) view.findViewById(com.cyvorio.dotread.R.id.dialog_common_confirm);
        cancelView = (TextView) view.findViewById(com.cyvorio.dotread.R.id.dialog_common_cancel);
    }

    /**
     * A null or empty title or content hides its view; otherwise the view is shown with the text.
     * A button gets its label and the click listener only when its string is non-empty, so an
     * empty confirmStr leaves the confirm button with its layout text and no listener from this
     * call.
     */
    public void setDialogContent(String title, String content, String confirmStr,
                                 String cancelStr, final DialogHelper.OnDialogItemSelectListener itemListener) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports index 0 and cancel reports 1, and other ids are ignored. With no
                // itemListener a click does nothing. An exception thrown by the listener is
                // printed and does not propagate.
                if (itemListener != null && v != null) {
                    try {
                        switch (v.getId()) {
                            case com.cyvorio.dotread.R.id.dialog_common_confirm:
                                itemListener.onItemSelected(CommonConfirmDialog.this, 0);
                                break;
                            case com.cyvorio.dotread.R.id.dialog_common_cancel:
                                itemListener.onItemSelected(CommonConfirmDialog.this, 1);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (!TextUtils.isEmpty(confirmStr)) {
            confirmView.setText(confirmStr);
            confirmView.setOnClickListener(listener);
        }

        if (!TextUtils.isEmpty(cancelStr)) {
            cancelView.setText(cancelStr);
            cancelView.setOnClickListener(listener);
        }
    }

    /**
     * Sets three flags together: the outside-touch cancel, the root touch flag and the back-key
     * flag. Passing false blocks root-touch dismissal and makes onKeyDown consume back. Passing
     * true lets back reach the superclass.
     */
    public void setOutsideTouchCancelable(boolean outsideCancelable) {
        setCanceledOnTouchOutside(outsideCancelable);
        this.outsideCancelable = outsideCancelable;
        disableBackKey = outsideCancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed unless disableBackKey is true; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !disableBackKey) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }
}
