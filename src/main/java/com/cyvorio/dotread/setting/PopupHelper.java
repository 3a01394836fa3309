/*
 * Builds popups: a publisher picker view, set up from a publisher list and the current grade, is
 * wrapped in a focusable CommonPopupWindow with an empty background drawable.
 */
package com.cyvorio.dotread.setting;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvorio.dotread.model2.PublisherListResponse;
import com.cyvorio.dotread.widgets.SelectPublisherView;

public class PopupHelper {
	public static PopupWindow showPublisherPopup(Activity activity,
			PublisherListResponse result, int mGradeId,
			SelectPublisherView.OnSelectListener listener, int width, String packageName) {
		SelectPublisherView view = new SelectPublisherView(activity);
		// width serves only as a flag here: any value other than -1 passes true to setup, while
		// the popup itself is always sized -1 by -1.
		view.setup(result, mGradeId, listener, width != -1, activity,
				packageName);
		return createPopupWindow(view, -1, -1);
	}

	public static PopupWindow createPopupWindow(View v, int width, int height) {
		CommonPopupWindow popupWindow = new CommonPopupWindow(v, width, height, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}
}
