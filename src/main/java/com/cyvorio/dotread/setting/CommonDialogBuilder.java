/*
 * Fluent builder over CommonDialog. withContext creates the dialog and must be called first,
 * because every other step calls into that instance.
 */
package com.cyvorio.dotread.setting;

import android.app.Dialog;
import android.content.Context;

public class CommonDialogBuilder {

    private CommonDialog commonDialog;

    public CommonDialogBuilder withContext(Context context) {
        commonDialog = new CommonDialog(context);
        return this;
    }

    public CommonDialogBuilder withIcon(int resId) {
        commonDialog.setIcon(resId);
        return this;
    }

    public CommonDialogBuilder withContent(String content) {
        commonDialog.setContent(content);
        return this;
    }

    public CommonDialogBuilder withButtons(String confirm,
                                           String cancel,
                                           CommonDialog.ButtonClickListener callback) {
        commonDialog.setButtons(confirm, cancel, callback);
        return this;
    }

    /**
     * Returns the underlying Dialog without showing it.
     */
    public Dialog build() {
        return commonDialog.getDialog();
    }
}
