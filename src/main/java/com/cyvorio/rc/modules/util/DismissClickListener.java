/*
 * Click listener that dismisses its dialog field, which must be set before a click.
 */
package com.cyvorio.rc.modules.util;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
