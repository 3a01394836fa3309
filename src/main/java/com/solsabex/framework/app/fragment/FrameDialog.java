package com.solsabex.framework.app.fragment;

import android.app.Activity;

/**
 * A centred dialog made from its class: the framework's own factory of BaseDialogFragment.
 */
public class FrameDialog<T extends FragmentHost> extends BaseDialogFragment<T> {

    /**
     * Makes the dialog of class clz (a BaseDialogFragment) for activity, centred, cancelled by a
     * touch outside; null when the activity is gone.
     */
    public static BaseDialogFragment<?> createCenterDialog(Activity activity, Class<?> clz, int horizontalMarginDp) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        BaseDialogFragment<?> dialog = (BaseDialogFragment<?>) newFragment(activity, clz);
        dialog.setAnimStyle(AnimStyle.STYLE_SCALE);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog instanceof FrameDialog) {
            ((FrameDialog<?>) dialog).setHorizontalMarginDp(horizontalMarginDp);
        }
        dialog.setActivity(activity);
        return dialog;
    }

    private int horizontalMarginDp;

    public void setHorizontalMarginDp(int horizontalMarginDp) {
        this.horizontalMarginDp = horizontalMarginDp;
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return horizontalMarginDp;
    }
}
