/*
 * Shows a dialog that tells the user how long the app has been in use and asks whether to start
 * eye-protection mode. Callers store button labels and listeners with setConfirmAction and
 * setCancelAction. onViewCreatedImpl reads them, so the setters must run before the view is built
 * to take effect. The elapsed time comes from the eye service fetched in onCreateImpl. The Back
 * key and clicks on the root view both go to the cancel path.
 */
package com.cyvorio.rc.modules.EyeProtection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.eye.EyeProtectionService;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class EyeProtectionDialog extends BaseDialog {

    @AttachViewId(R.id.btn_eye_protection_cancel)
    private Button cancelButton;
    @AttachViewId(R.id.btn_eye_protection_ok)
    private Button confirmButton;
    @AttachViewId(R.id.tv_eye_desc)
    private TextView descText;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    private String confirmText;
    private String cancelText;

    private EyeProtectionService eyeService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Outside touches do not dismiss the dialog by themselves; the root view's click listener
        // set later sends them to the cancel listener instead.
        this.setCanceledOnTouchOutside(false);
        // onViewCreatedImpl calls getSpendTime on this field without a null check, so this lookup
        // must return the service before the view is built.
        eyeService = (EyeProtectionService) getSystemService("com.cyvorio.eye");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // These lookups reassign the annotation-bound fields from the inflated view, using the
        // same ids.
        confirmButton = (Button) getView().findViewById(R.id.btn_eye_protection_ok);
        cancelButton = (Button) getView().findViewById(R.id.btn_eye_protection_cancel);
        descText = (TextView) getView().findViewById(R.id.tv_eye_desc);
        //设置已使用多长时间
        descText.setText("已使用app" + TimeFormatUtils.formatDuration(eyeService.getSpendTime() / 1000) + ",是否开启护眼模式?");
        // cancelText only decides whether the cancel button is shown and wired; unlike the confirm
        // button, its label stays as the layout defines it.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(confirmListener);
        }
        //点击弹窗外围使弹窗消失
        getRootView().setOnClickListener(cancelListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed and replayed as a cancel-button click, so it runs the same
            // listener; if setCancelAction was never called, the button has no listener and Back
            // does nothing else.
            cancelButton.performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Stored only; the label and listener are applied in onViewCreatedImpl, and an empty label
     * leaves the confirm button unwired.
     */
    public void setConfirmAction(String text, View.OnClickListener listener) {
        confirmText = text;
        confirmListener = listener;
    }

    public void setCancelAction(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    @Override
    public View onCreateView() {
        // Inflated with no parent; the dialog base class places the returned view.
        return View.inflate(getActivityIn(), R.layout.dialog_eye_protection, null);
    }
}
