/*
 * Generic dialog with an optional title, icon, caller content and up to two buttons. onCreateView
 * inflates the shell and caches its views. setupDialog, called afterwards, inserts the caller's
 * content, shows or hides the title, icon and buttons, and routes button taps to the given
 * listener as index 0 or 1. setBackCancelable controls both back-key handling and whether outside
 * touches cancel.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.modules.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CommonDialog extends BaseDialog {

    /** 对话框的主容器 */
    private ViewGroup container;

    /** 对话框的标题view */
    private View titleContainer;
    /** 对话框的标题text */
    private TextView titleText;
    /** 对话框的内容面板 */
    private View panel;
    /** 对话框的图标 */
    private ImageView icon;
    /** 操作按钮容器 */
    private View optContainer;

    /** 对话框的分割线 */
    private View divider;

    /** 确认和取消按钮 */
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Collects the buttons that setupDialog makes visible, confirm first.
     */
    private List<View> buttons;

    /**
     * Defaults to false, so the back key is swallowed until setBackCancelable(true) is called.
     */
    private boolean backCancelable;

    private View.OnClickListener buttonClickListener;

    @Override
    public View onCreateView() {

        View containerView = View.inflate(getActivityIn(),
                R.layout.dialog_common, null);
        initViews(containerView);
        return containerView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    private void initViews(View containerView) {
        container = (ViewGroup) containerView.findViewById(R.id.dialog_common_container);
        container.setVisibility(View.VISIBLE);
        titleContainer = containerView.findViewById(R.id.dialog_common_title_container);
        titleText = (TextView) containerView.findViewById(R.id.dialog_common_title);
        panel = containerView.findViewById(R.id.dialog_common_panel);
        icon = (ImageView) containerView.findViewById(R.id.dialog_common_icon);
        setCanceledOnTouchOutside(true);
        divider = containerView.findViewById(R.id.dialog_common_devider);
        // When a root view exists, any touch on it requests dismiss. Returning false leaves the
        // touch unconsumed, and a failure inside dismiss is only printed.
        if (null!=getRootView()) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v,
                                       MotionEvent event) {
                    try {
                        dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }

        buttons = new ArrayList<View>();

        confirmButton = (TextView) containerView.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) containerView.findViewById(R.id.dialog_common_cancel);
        optContainer = containerView.findViewById(R.id.dialog_common_opt_container);
    }

    /**
     * Requires initViews to have run through onCreateView. Each call adds the content to the
     * container again and appends shown buttons to the list.
     */
    public void setupDialog(View content, String title, String confirmText, String cancelText, int iconResource,
                            final DialogHelper.OnDialogItemSelectListener listener) {
        container.addView(content);
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setGravity(Gravity.CENTER);
        }
        // The panel must sit in a RelativeLayout and the container in a LinearLayout, or these
        // casts fail.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // A non-zero resource shows the icon and pushes both the panel and the content container
        // down by 28 dp; 0 means no icon.
        if (iconResource != 0) {
            layoutParams.topMargin = DensityUtils.dip2px (28);
            icon.setImageResource(iconResource);
            icon.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams groupLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            groupLayoutParams.topMargin = DensityUtils.dip2px (28);
        }
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do not dismiss the dialog here. The listener receives this dialog and 0 for
                // confirm or 1 for cancel, and exceptions it throws are printed rather than
                // propagated.
                if (null != listener && null != v) {
                    try {
                        switch (v.getId()) {
                            case R.id.dialog_common_confirm:
                                listener.onItemSelected(CommonDialog.this, 0);
                                break;
                            case R.id.dialog_common_cancel:
                                listener.onItemSelected(CommonDialog.this, 1);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Hiding either button also hides the divider. With neither text, the whole button row is
        // hidden; for example, only confirmText "OK" leaves one button and no divider.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(buttonClickListener);
            buttons.add(confirmButton);
        } else {
            confirmButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonClickListener);
            buttons.add(cancelButton);
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
            optContainer.setVisibility(View.GONE);
        }
    }

    public void setBackCancelable(boolean cancelable) {
        // Outside-touch cancel and the back key are switched together by this one flag.
        setCanceledOnTouchOutside(cancelable);
        this.backCancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While backCancelable is false, back presses are consumed and the dialog stays open;
        // other keys go to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backCancelable) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public com.nineoldandroids.animation.Animator getOutAnimator() {
        return super.getOutAnimator();
    }
}
