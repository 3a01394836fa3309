/*
 * Shows the listening-practice tip dialog: it inflates its layout, turns sliding off, and
 * dismisses itself when the confirm button is tapped.
 */
package com.cyvorio.rc.modules.ability.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;

/**
 * 听练提示弹框
 */
public class ListeningTipsDialog extends BaseDialog implements View.OnClickListener{

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), com.cyvorio.rc.student.pk.R.layout.dialog_listening_practice_tips, null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding is switched off in onCreateImpl, before the view is built.
        setSlideable(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView guideEnterBtn = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.confirm_btn);
        guideEnterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only confirm_btn is handled; clicks from any other view do nothing.
            case com.cyvorio.rc.student.pk.R.id.confirm_btn:
                dismiss();
                break;
        }
    }
}
