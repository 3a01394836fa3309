package com.cyvorio.rc.modules.unlock.dialog2;

import android.view.View;

import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;

/**
 * Tells that the next level is open now; its button hands on to the caller's next-level click.
 */
public class DeblockNextLevelDialog extends MessageDialog {

    private View.OnClickListener nextClickListener;

    public void setNextClickListener(View.OnClickListener listener) {
        this.nextClickListener = listener;
    }

    @Override
    public View onCreateView() {
        setTitle("下一关已解锁");
        setDesc("继续挑战下一关吧");
        setOkButton("下一关", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (nextClickListener != null) {
                    nextClickListener.onClick(v);
                }
            }
        });
        return super.onCreateView();
    }
}
