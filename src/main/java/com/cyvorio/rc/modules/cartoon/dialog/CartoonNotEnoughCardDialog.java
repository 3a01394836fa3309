/*
 * Shows a dialog from the not-enough-card layout; its one button opens the product detail page as
 * a web page and then closes the dialog.
 */
package com.cyvorio.rc.modules.cartoon.dialog;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class CartoonNotEnoughCardDialog extends BaseDialog {

    private View confirmButton;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_cartoon_notenough_card, null);
        confirmButton = view.findViewById(R.id.cartoon_notenough_card_confirm);
        confirmButton.setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bundle carries the page title and the URL from ApiUrls to the web page opener.
            Bundle bundle = new Bundle();
            bundle.putString("title", "商品详情");
            bundle.putString("weburl", ApiUrls.getProductDetailUrl());
            getUIFragmentHelper().openWebPage(bundle);
            dismiss();
        }
    };
}
