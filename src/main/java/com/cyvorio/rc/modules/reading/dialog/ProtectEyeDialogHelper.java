package com.cyvorio.rc.modules.reading.dialog;

import android.app.Activity;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;

public class ProtectEyeDialogHelper {


	public static void showProtectEyeDialog(Activity activity) {
		// Current time in seconds since the epoch.
		long l = System.currentTimeMillis() / 1000;
		// -1 means no rest is running, so now becomes the rest start.
		if(PrefsUtils.getLong("sp_reading_book_eye_time"+ AppUtils.getUserName(), -1L) == -1) {
			PrefsUtils.putLong("sp_reading_book_eye_time"+ AppUtils.getUserName(), l);
		}
		// Remaining rest seconds: 5 minutes minus the time since the rest start; e.g. 120 s in
		// leaves 180. A rest started more than 5 minutes ago is over: 0 ends it at the first tick.
		showEyeDialog(activity, 1, Math.max(0, 5 * 60 - (l - PrefsUtils.getLong("sp_reading_book_eye_time"+ AppUtils.getUserName(), -1L))));
	}

	public static void showEyeDialog(Activity activity, int protectMode, long elapsedSeconds) {
		ProtectEyeDialog dialog = (ProtectEyeDialog) BaseDialog.createCenterDialog(activity,
				ProtectEyeDialog.class, 20);
		dialog.configure(protectMode, elapsedSeconds);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show(null);
	}

}
