/*
 * Fluent wrapper that configures a CommonSelectDialog: createDialog must come first, since it
 * creates the dialog every other setter forwards to, and each setter returns this builder so calls
 * chain before getDialog hands back the Dialog to show.
 */
package com.cyvorio.rc.modules.dialog;

import android.app.Dialog;
import android.content.Context;

public class CommonDialogBuilder {

    private CommonSelectDialog dialog;

    /**
     * Calling it again starts over with a fresh dialog, and later setters act on that one.
     */
    public CommonDialogBuilder createDialog(Context context) {
        dialog = new CommonSelectDialog(context);
        return this;
    }

    public CommonDialogBuilder setIcon(int mipmapId) {
        dialog.setIcon(mipmapId);
        return this;
    }

    public CommonDialogBuilder setTitle(String text) {
        dialog.setTitle(text);
        return this;
    }

    public CommonDialogBuilder setContent(String content) {
        dialog.setContent(content);
        return this;
    }

    public CommonDialogBuilder setButtons(String confirm, String cancel, CommonSelectDialog.ConfirmListener listener) {
        dialog.setButtons(confirm, cancel, listener);
        return this;
    }

    public CommonDialogBuilder setTouchDismiss(boolean allow) {
        dialog.setTouchDismiss(allow);
        return this;
    }

    public Dialog getDialog() {
        return dialog.getDialog();
    }
}
