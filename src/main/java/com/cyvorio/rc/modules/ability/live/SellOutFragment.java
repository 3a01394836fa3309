/*
 * Shows a one-button dialog with a replaceable subtitle, and the OK button closes it. setSubTitle
 * must run before the view is created, because the text is copied into the TextView only in
 * onViewCreatedImpl.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class SellOutFragment extends BaseDialog implements View.OnClickListener {

    private View okView;
    private TextView subTitleView;
    private String subTitle;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_zlivedetail_sell_out, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        okView = view.findViewById(R.id.btn_ok);
        subTitleView = (TextView)view.findViewById(R.id.tv_subTitle);
        okView.setOnClickListener(this);
        // A null or empty subtitle leaves whatever text the layout itself defines.
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
        }
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


    @Override
    public void onClick(View v) {
        // Any click registered with this listener closes the dialog, and only the OK view is
        // registered.
        finish();
    }
}
