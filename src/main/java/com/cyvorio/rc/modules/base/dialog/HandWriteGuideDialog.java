/*
 * Guide dialog that dims the screen behind its layout and notifies a StartStudyListener when the
 * start button is tapped. The back key is always consumed, so back never closes it.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.student.pk.R;

/**
 * 手写引导领取奖励弹框
 */
public class HandWriteGuideDialog extends BaseDialog {

    /**
     * Filled from the view with this id through the AttachViewId annotation, and used in
     * onViewCreatedImpl after super has run.
     */
    @AttachViewId(R.id.id_start_study)
    View startStudyButton;

    private StartStudyListener listener;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_hand_write_guide_reward, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Sets the root background to the dotread color_black_80 resource, behind the inflated
        // layout.
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));
        startStudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping start does not dismiss the dialog; closing it is left to the listener.
                if (listener != null) {
                    listener.onStart();
                }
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

    public interface StartStudyListener {
        void onStart();
    }

    public void setOnStartListener(StartStudyListener listener) {
        this.listener = listener;
    }
}
