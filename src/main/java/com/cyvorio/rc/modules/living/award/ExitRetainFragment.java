/*
 * Shows a dimmed dialog asking the user whether to leave, with a description, exit text and
 * continue text supplied by the caller. The caller sets the texts with setTexts and the listener
 * with setListener before the view is created. Each button reports its choice to the listener and
 * then finishes the dialog. The listener is dropped when the view is destroyed.
 */
package com.cyvorio.rc.modules.living.award;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class ExitRetainFragment extends BaseDialog implements View.OnClickListener {
    public final static String TAG = ExitRetainFragment.class.getName();

    @AttachViewId(R.id.btn_continue)
    private TextView continueButton;
    @AttachViewId(R.id.btn_exit)
    private TextView exitButton;
    @AttachViewId(R.id.tv_edit_desc)
    private TextView descView;

    private String titleText;
    private String exitText;
    private String continueText;

    private ExitRetainListener listener;

    public interface ExitRetainListener {
        void onExit();
        void onContinue();
    }

    /**
     * The texts are read only in onViewCreatedImpl, so calling this after the view exists does not
     * change the labels shown.
     */
    public void setTexts(String titleText, String exitText, String continueText) {
        this.titleText = titleText;
        this.exitText = exitText;
        this.continueText = continueText;
    }

    public void setListener(ExitRetainListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_exit_to_retain, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        exitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        exitButton.setText(exitText);
        continueButton.setText(continueText);
        descView.setText(titleText);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // After the view is destroyed, the caller no longer receives callbacks from this dialog.
        if(listener != null) {
            listener = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                if(listener != null) {
                    // The listener runs before finish, while the dialog is still open.
                    listener.onExit();
                }
                finish();
                break;
            case R.id.btn_continue:
                if(listener != null) {
                    listener.onContinue();
                }
                finish();
                break;
        }
    }
}
