/*
 * Builds the about dialog's view from a layout and closes the dialog when its OK view is tapped.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.view.View;

import com.cyvorio.rc.student.pk.R;

public class AboutDialog extends BaseDialog {

    @Override
    public View onCreateView() {

        View view = View.inflate(getActivityIn(),
                R.layout.dialog_about_president, null);
        // The OK view's id comes from the dotread R class, while the layout comes from the
        // student.pk R class.
        view.findViewById(com.cyvorio.dotread.R.id.tv_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });


        return view;
    }
}
