package com.cyvorio.rc.commons.dialog;

import android.app.Activity;

/**
 * Makes the shared dialogs; the caller shows them. Each returns null when the activity is gone.
 */
public class DialogUtils {

    public interface ButtonClickListener {
        /** @param which 0 for the first button, 1 for the second */
        void onClick(BaseDialog dialog, int which);
    }

    /** A dialog that drops in from the top. */
    @SuppressWarnings("unchecked")
    public static <T> T showDropDialog(Activity activity, Class<T> cls, int horizontalMargin) {
        return (T) BaseDialog.showDropDialog(activity, cls, horizontalMargin);
    }

    /** A dialog that scales in at the middle of the screen. */
    @SuppressWarnings("unchecked")
    public static <T> T createDialog(Activity activity, Class<T> cls, int horizontalMargin) {
        return (T) BaseDialog.showAlignedDialog(activity, cls, horizontalMargin, 0, BaseDialog.AnimStyle.STYLE_SCALE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T showDialog(Activity activity, Class<T> cls, int horizontalMargin, int yMargin,
                                   BaseDialog.AnimStyle style) {
        return (T) BaseDialog.showAlignedDialog(activity, cls, horizontalMargin, yMargin, style);
    }

    /** A message with a title and two buttons; empty texts leave parts out. */
    public static CommonDialog showMessage(Activity activity, String title, String okText, String cancelText,
                                           String message, ButtonClickListener listener) {
        CommonDialog dialog = createDialog(activity, CommonDialog.class, 0);
        if (dialog != null) {
            dialog.setup(title, okText, cancelText, message, listener);
        }
        return dialog;
    }
}
