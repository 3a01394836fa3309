/*
 * Dialog with a single button that inflates its layout and forwards the button's click to a
 * listener set by the caller. The listener is looked up when the button is clicked, so it may be
 * set at any time; while it is null, clicks are ignored.
 */
package com.cyvorio.exercise.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

/**
 * 陪伴期间，单个Icon的缺省Dialog
 */

public class AccompanySingleDialog extends BaseDialog {

    private Button singleButton;
    /**
     * Package-private, so code in the same package can assign it without calling setClickListener.
     */
    View.OnClickListener clickListener;
    @Override
    public View createContentView() {
        return View.inflate(getActivityIn(), R.layout.exercise_accompany_allow_full_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        singleButton = (Button) view.findViewById(R.id.btn_single);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    //允许全屏
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
