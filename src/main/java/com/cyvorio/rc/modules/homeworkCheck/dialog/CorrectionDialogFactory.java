/*
 * Builds a centred BaseDialog of the given class through BaseDialog.createCenterDialog and sets
 * the given Bundle as its arguments. When no dialog comes back, the factory returns null and sets
 * nothing.
 */
package com.cyvorio.rc.modules.homeworkCheck.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;

/**
 * Creates a centred photo-check dialog and hands it its arguments.
 */
public class CorrectionDialogFactory {

    public static BaseDialog create(Activity activity, Class<?> clz, Bundle arguments) {
        BaseDialog dialog = BaseDialog.createCenterDialog(activity, clz, 30);
        if (dialog != null) {
            dialog.setArguments(arguments);
        }
        return dialog;
    }
}
