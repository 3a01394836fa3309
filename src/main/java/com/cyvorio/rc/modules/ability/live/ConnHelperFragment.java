/*
 * Shows a two-button dialog that passes taps on to a LiveDetailFragment.LiveDetailCallback. The
 * cancel button calls onCancel and the OK button calls onDial. The callback is supplied from
 * outside through setListener. The buttons are wired in onViewCreatedImpl, once the inflated
 * layout exists.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class ConnHelperFragment extends BaseDialog implements View.OnClickListener {

    private Button cancelButton;
    private Button okButton;
    /**
     * Stays null until setListener is called, and while it is null both buttons do nothing.
     */
    private LiveDetailFragment.LiveDetailCallback listener = null;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_zlivedetail_conn_helper, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        okButton = (Button)view.findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void setListener(LiveDetailFragment.LiveDetailCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so only the two buttons bound in onViewCreatedImpl reach a
        // callback method.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onDial();
                }
                break;
        }
    }
}
