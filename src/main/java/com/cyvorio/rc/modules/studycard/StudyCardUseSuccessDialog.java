/*
 * Shows a success message and runs a caller callback when the confirm area is clicked; setInfo or
 * setSpannableInfo supplies both and refreshes the view.
 */
package com.cyvorio.rc.modules.studycard;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class StudyCardUseSuccessDialog extends BaseDialog {
    private TextView infoView;
    private SpannableStringBuilder infoText;

    private View confirmView;
    private ConfirmCallback confirmCallback;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.study_card_use_success_dialog, null);
        infoView = (TextView) view.findViewById(R.id.tv_buy_prodect_info);
        confirmView = view.findViewById(R.id.rl_confirm_use);
        return view;
    }

    private void refreshInfo() {
        infoView.setText(infoText);
        // A null callback attaches no listener. An earlier listener stays and reads
        // confirmCallback when clicked, so a later call with another callback redirects clicks.
        if (confirmCallback != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmCallback.onConfirm();
                }
            });
        }
    }

    public void setInfo(String info, ConfirmCallback callback) {
        infoText = new SpannableStringBuilder(info);
        confirmCallback = callback;
        refreshInfo();
    }

    public void setSpannableInfo(SpannableStringBuilder info, ConfirmCallback callback) {
        // Unlike setInfo, uses the caller's builder as given instead of wrapping a String.
        infoText = info;
        confirmCallback = callback;
        refreshInfo();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
