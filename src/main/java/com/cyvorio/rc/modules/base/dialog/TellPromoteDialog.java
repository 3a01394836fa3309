/*
 * Shows a notice with a tips line, an optional class name and one button that only dismisses.
 * setTips and setNameVisible post their changes through ThreadUtils.runOnUiThread, so they can be
 * called from a worker thread. setPromoteName writes to the view directly and does nothing until
 * onCreateView has created it.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.student.pk.R;

public class TellPromoteDialog extends BaseDialog {
    private TextView tipsText;
    private TextView nameText;

    @Override
    public View onCreateView() {
        FrameLayout containerLayout = (FrameLayout)
                View.inflate(getActivityIn(), R.layout.dialog_layout_tell_promote, null);

        tipsText = (TextView) containerLayout.findViewById(R.id.promote_tips);
        nameText = (TextView) containerLayout.findViewById(R.id.promote_name_text);

        containerLayout.findViewById(R.id.at_once_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        return containerLayout;
    }

    /**
     * The text is applied when the posted runnable runs, so tipsText must exist by then.
     */
    public void setTips(final String tips) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsText.setText(tips);
            }
        });
    }

    public void setNameVisible(final boolean visible) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Skips when the view is not created yet, when info is null, or when the class name is null,
     * keeping any text already shown.
     */
    public void setPromoteName(ClassInfo info) {
        if (nameText != null && info != null) {
            if (info.className == null) {
                return;
            }
            nameText.setText(info.className);
        }
    }
}
