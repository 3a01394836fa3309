/*
 * Shows a dark overlay when the handwriting guide ends, plays a falling-pieces animation, and
 * passes the start-homework tap to a FinishListener registered through setListener. The back key
 * is swallowed, and the animation is stopped when the dialog is destroyed.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

/**
 * 手写引导结束后的提示对话框
 */

public class FinishedGuideDialog extends BaseDialog {

    @AttachViewId(R.id.id_start_homework)
    View startHomeworkButton;
    @AttachViewId(R.id.id_snowfall)
    SnowFall snowFall;

    private FinishListener listener;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_hand_writing_guide_finished, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));

        // Eight piece drawables are given to the SnowFall view before it starts.
        int[] ids = new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8};
        snowFall.setSnowRes(ids);
        snowFall.start(2);

        startHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, the tap does nothing; the dialog never dismisses
                // itself here.
                if(listener!=null){
                    listener.onFinishClick();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the back key cannot close this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyImpl() {
        // Stops the animation before the base class tears down.
        snowFall.stop();
        super.onDestroyImpl();
    }

    public interface FinishListener {
        void onFinishClick();
    }
}
