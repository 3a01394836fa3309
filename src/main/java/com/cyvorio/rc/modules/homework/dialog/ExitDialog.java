/*
 * A two-button confirmation dialog. setContent fills the subtitle and labels and gives one click
 * listener to both buttons, which the listener tells apart by view id. setContent must follow
 * onCreateView, where the views are found. The back key is always consumed, so the caller's
 * listener must dismiss the dialog.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class ExitDialog extends BaseDialog {

    private TextView subTitleView;
    private TextView cancelView;
    private TextView okView;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.exit_dialog_layout, null);
        subTitleView = (TextView) view.findViewById(R.id.sub_title);
        cancelView = (TextView) view.findViewById(com.cyvorio.dotread.R.id.btn_cancel);
        okView = (TextView) view.findViewById(R.id.btn_ok);
        return view;
    }

    /**
     * An empty cancel label hides that button, but the button still gets the listener. An empty
     * subtitle hides the subtitle view. The ok label is set as given, even when it is empty.
     */
    public void setContent(String subTitle, String cancelStr, String okStr,
                           View.OnClickListener listener) {
        subTitleView.setText(subTitle);
        if (TextUtils.isEmpty(cancelStr)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelStr);
        }
        okView.setText(okStr);
        cancelView.setOnClickListener(listener);
        okView.setOnClickListener(listener);
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
