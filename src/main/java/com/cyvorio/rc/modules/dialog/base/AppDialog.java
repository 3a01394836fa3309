package com.cyvorio.rc.modules.dialog.base;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;

/**
 * The app's dialog base under the name the map detail page creates its dialogs with; it is
 * BaseDialog's own.
 */
public abstract class AppDialog extends BaseDialog {
}
