/*
 * Error-tips dialog: its layout is inflated with the attached activity in createContentView, and
 * the OK button dismisses it.
 */
package com.cyvorio.rc.commons.player.error;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class VoxErrorDialog extends BaseDialog{
    private TextView tipsText;
    private View contentView;
    @Override
    public View createContentView() {
        contentView = View.inflate(getActivityIn(), R.layout.dialog_vox_error_tips,null);

        contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tipsText = (TextView) contentView.findViewById(R.id.tips_text);
        return contentView;
    }

    /**
     * Must be called after createContentView has run, since tipsText is assigned there.
     */
    public void setTipsText(String text) {
        tipsText.setText(text);
    }

}
