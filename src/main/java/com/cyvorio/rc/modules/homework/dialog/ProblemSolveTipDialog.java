/*
 * Shows a problem-solving tip whose close button dismisses it by default. setCloseListener
 * replaces that handler. The back key is always consumed, so back never closes this dialog.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class ProblemSolveTipDialog extends BaseDialog {

    private ImageView closeBtn;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.problem_solve_tip_dialog, null);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the default dismiss handler, so the new listener must close the dialog itself. It
     * needs onCreateView to have run, since that is where closeBtn is found.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
