package com.solsabex.framework.app.fragment.dialog;

import com.solsabex.framework.app.fragment.BaseDialogFragment;

/**
 * Told that a dialog closed, and through which of its buttons (the dialog's own numbering).
 */
public interface DialogDismissListener {

    void onDismiss(BaseDialogFragment<?> dialog, int clickedWhich);
}
