package com.cyvorio.rc.modules.unlock.dialog;

import android.view.View;

import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;

/**
 * Shown instead of the secret unlock once a try at the secret level has failed: that level opens
 * only to a run of passes without a failure.
 */
public class DeblockDiscontinuousDialog extends MessageDialog {

    @Override
    public View onCreateView() {
        setTitle("暂时无法解锁");
        setDesc("连续闯关不失败才能解锁秘密关卡，继续加油吧");
        setOkButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return super.onCreateView();
    }
}
