/*
 * Base for dialog fragments built on the framework's BaseDialogFragment. createDialog configures a
 * fresh instance: no animation, a drop style, no title, the given horizontal margin and
 * tap-outside cancel. It then records the activity and installs the view returned by the
 * subclass's createContentView.
 */
package com.cyvorio.dotread.setting;

import android.app.Activity;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;

public abstract class BaseDialog extends BaseDialogFragment {
	private int horizontalMarginDp;

	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public Activity getActivityIn() {
		return activity;
	}

	public void setHorizontalMarginDp(int horizontalMarginDp) {
		this.horizontalMarginDp = horizontalMarginDp;
	}

	public abstract View createContentView();

	public static BaseDialog createDialog(Activity activity, Class<?> cls,
			int margin) {
		// The cast fails unless the fragment made for cls is a BaseDialog.
		BaseDialog dialog = (BaseDialog) BaseDialogFragment.newFragment(activity, cls);
		dialog.setAnimationType(AnimationType.ANIM_NONE);
		dialog.setSlideable(false);
		dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_DROP);
		dialog.setTitleStyle(TITLE_STYLE_NONE);
		dialog.setHorizontalMarginDp(margin);
		dialog.setCanceledOnTouchOutside(true);
		// Must come before createContentView, because subclasses inflate their layout with
		// getActivityIn(), which returns this field.
		dialog.setActivity(activity);
		dialog.setContent(dialog.createContentView());
		return dialog;
	}

	/**
	 * Hands the margin given to createDialog to the framework, and returns 0 if it was never set.
	 */
	@Override
	protected int getWinsHorizontalMarginDp() {
		return horizontalMarginDp;
	}
}
