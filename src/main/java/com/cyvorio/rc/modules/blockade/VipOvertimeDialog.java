/*
 * Tells the user their VIP has expired and offers a button that dismisses the dialog and opens the
 * VIP center page. The optional dismissListener learns how the dialog ended: code 0 after the
 * button opens the VIP page, and code 1 when back is pressed.
 */
package com.cyvorio.rc.modules.blockade;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 用户Vip过期时作显示
 */
public class VipOvertimeDialog extends BaseDialog {

    private DialogDismissListener dismissListener;

    @Override
    public View onCreateView() {
        FrameLayout layout = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_vip_past, null);
        // The event is tracked and the dialog dismissed before the VIP center fragment is created
        // and shown; the listener is told last.
        layout.findViewById(R.id.go_delocking_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_vip_overtime");
                dismiss();
                Fragment f = Fragment.instantiate(getActivityIn(), VipCenterFragment.class.getName(), null);
                showFragment((BaseUIFragment) f);
                if(dismissListener != null){
                    dismissListener.onDismiss(VipOvertimeDialog.this, 0);
                }
            }
        });
        return layout;
    }

    public void setDismissListener(DialogDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is told about the back press, but the key still goes on to super rather
        // than being consumed here.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(dismissListener != null){
                dismissListener.onDismiss(this, 1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
