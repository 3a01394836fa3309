/*
 * Supplies a message dialog whose content view is inflated from the arena base layout, with no
 * parent view.
 */
package com.cyvorio.rc.modules.arena;

import android.view.View;

import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.student.pk.R;

public class ArenaBaseDialog extends MessageDialog {

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(),
				R.layout.dialog_arena_base, null);
	}

}
