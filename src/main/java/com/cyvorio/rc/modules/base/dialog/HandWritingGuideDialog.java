/*
 * Dark overlay dialog whose start-study button calls the GuideListener set through setListener.
 * The back key is consumed, so back does not close it.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.student.pk.R;

/**
 * 手写引导对话框
 */

public class HandWritingGuideDialog extends BaseDialog {
    private GuideListener listener;

    @AttachViewId(R.id.id_start_study)
    View startStudyButton;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_hand_writing_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));

        startStudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setListener must run before the
                // button can be tapped. The dialog does not dismiss itself here.
                listener.onStartClick();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public interface GuideListener {
        public void onStartClick();
    }
}
