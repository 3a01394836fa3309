/*
 * Two-button hint dialog. Both buttons share one click handler, which dismisses the dialog and, if
 * a listener was set, reports the choice as 0 for the wait button or 1 for the at-once button.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.student.pk.R;

public class BlockNotOpenDialog extends BaseDialog {


    public interface OpenChoiceListener {

        void onChoice(int style);
    }
    @Override
    public View onCreateView() {

        FrameLayout containerView = (FrameLayout) View.inflate(getActivityIn(),
                R.layout.dialog_layout_didnot_open_block_hint, null);
        containerView.findViewById(R.id.wait_amont_btn).setOnClickListener(clickListener);
        containerView.findViewById(R.id.at_once_btn).setOnClickListener(clickListener);
        return containerView;
    }

    /**
     * Optional; while it is null, either button only dismisses the dialog.
     */
    private  BlockNotOpenDialog.OpenChoiceListener listener;

    public void setOnChoiceListener(BlockNotOpenDialog.OpenChoiceListener listener) {
        this.listener = listener;
    }

    private  View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wait_amont_btn:
                    // Dismiss is requested before the listener is notified, so the listener runs
                    // with the dialog already closing.
                    dismiss();
                    if (null != listener) {
                        listener.onChoice(0);
                    }
                    break;
                case R.id.at_once_btn:
                    dismiss();
                    if (null != listener) {
                        listener.onChoice(1);
                    }
                    break;
            }
        }
    };
}
