/*
 * Base for the app's dialogs. The static factories build a subclass instance through newFragment,
 * configure it, store the activity and attach the view that the subclass's onCreateView returns.
 * Both factories return null when the activity is null or finishing. The stored activity and the
 * isShow flag together gate dismiss. isShow is set once the view is created and cleared on
 * dismiss, so dismiss does nothing before the dialog is shown, after the activity finishes, or a
 * second time.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

/**
 * Dialog基类
 *
 */
public abstract class BaseDialog extends
        BaseDialogFragment<MainNavigationFragment> {
    /**
     * Activity passed to the factory. Subclasses inflate their views through getActivityIn, so it
     * must be set before onCreateView runs.
     */
    private Activity mActivity;
    /**
     * Horizontal window margin in dp, reported to the framework through getWinsHorizontalMarginDp.
     * It defaults to 0.
     */
    private int mMargin = 0;

    private boolean isShow;

    /**
     * Shorthand for the full create with a 50 dp margin and the drop animation style.
     */
    public static BaseDialog create(Activity activity, Class<?> clz, int horizontalMarginDp) {
        return create(activity, clz, horizontalMarginDp, DensityUtils.dip2px(50), AnimStyle.STYLE_DROP);
    }

    public static BaseDialog create(Activity activity, Class<?> clz, int horizontalMarginDp, int margin, AnimStyle anmStyle) {
        if (null == activity || activity.isFinishing()) {
            return null;
        }
        // Builds an instance of the class given by clz; the cast fails if clz is not a BaseDialog
        // subclass.
        BaseDialog dialog = (BaseDialog) newFragment(
                activity, clz);
        dialog.setAnimationType(AnimationType.ANIM_NONE);
        dialog.setSlideable(false);
        dialog.setAnimStyle(anmStyle);
        dialog.setTitleStyle(TITLE_STYLE_NONE);
        dialog.setHorizontalMarginDp(horizontalMarginDp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setAlign(10);
        dialog.setMargin(margin);
        // Must come before onCreateView on the next line, because subclass views inflate from
        // getActivityIn.
        dialog.setActivityIn(activity);
        dialog.setContent(dialog.onCreateView());
        return dialog;
    }

    /**
     * Unlike create, this sets neither align nor margin, fixes the drop style, and also passes the
     * activity to setActivity.
     */
    public static BaseDialog createCenterDialog(Activity activity, Class<?> clz, int horizontalMarginDp) {
        if (null == activity || activity.isFinishing()) {
            return null;
        }
        BaseDialog dialog = (BaseDialog) newFragment(
                activity, clz);
        dialog.setAnimationType(AnimationType.ANIM_NONE);
        dialog.setSlideable(false);
        dialog.setAnimStyle(AnimStyle.STYLE_DROP);
        dialog.setTitleStyle(TITLE_STYLE_NONE);
        dialog.setHorizontalMarginDp(horizontalMarginDp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setActivityIn(activity);
        dialog.setActivity(activity);
        dialog.setContent(dialog.onCreateView());
        return dialog;
    }

    public abstract View onCreateView();

    public void setActivityIn(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Activity getActivityIn(){
        return mActivity;
    }

    public void setHorizontalMarginDp(int margin) {
        mMargin = margin;
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return mMargin;
    }

    @Override
    protected void initAllViews() {
        super.initAllViews();
        // Colour 0 is fully transparent, so only the subclass's own layout shows its background.
        mContentPanel.setBackgroundColor(0);
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initContent(View container) {
        super.initContent(container);
    }

    @Override
    protected void initCtrlPanel() {
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        isShow = true;
    }

    @Override
    public void dismiss() {
        // Returns early when there is no activity, the activity is finishing, or the dialog is not
        // currently shown, so repeated calls are no-ops.
        if(mActivity == null || mActivity.isFinishing() || !isShow){
            return;
        }
        super.dismiss();
        isShow = false;
    }
}
