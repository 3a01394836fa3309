/*
 * Builds popup dialogs around a subclass's content view. Each static factory creates an instance
 * through the framework's newFragment and configures it: no framework animation, not slideable, no
 * title, and cancel on outside touch. It then stores the activity and asks the subclass for its
 * content via createContentView. The stored activity is what getActivityIn returns, so subclasses
 * can inflate their layout while content is being built. The viewCreated flag is set once the
 * framework reports the view, and dismiss checks it together with the activity state.
 */
package com.cyvorio.rc.commons.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimationType;

public abstract class BaseDialog extends com.solsabex.framework.app.fragment.BaseDialogFragment<ContentFragment> {

    /**
     * Activity set by attachActivity; returned from getActivityIn and checked by dismiss before
     * dismissing.
     */
    private Activity activity;
    /**
     * Horizontal window margin in dp, handed to the framework through getWinsHorizontalMarginDp; 0
     * unless a factory or caller sets it.
     */
    private int horizontalMargin = 0;
    /**
     * True from onViewCreatedImpl until a successful dismiss.
     */
    private boolean viewCreated;

    public abstract View createContentView();

    /**
     * 显示一个浮在对齐位置的dialog
     */
    public static BaseDialog showAlignedDialog(Activity activity, Class<?> cls, int horizontalMargin, int yMargin,
                                               AnimStyle style) {
        // A null or finishing activity makes the factory create nothing and return null.
        if (activity != null && !activity.isFinishing()) {
            BaseDialog dialog = (BaseDialog) com.solsabex.framework.app.fragment.BaseDialogFragment.newFragment(activity, cls);
            dialog.setAnimationType(AnimationType.ANIM_NONE);
            dialog.setSlideable(false);
            dialog.setAnimStyle(style);
            dialog.setTitleStyle(TITLE_STYLE_NONE);
            dialog.setHorizontalMargin(horizontalMargin);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setAlign(10);
            dialog.setMargin(yMargin);
            // Must come before createContentView, because subclasses inflate their layout with the
            // activity from getActivityIn.
            dialog.attachActivity(activity);
            dialog.setContent(dialog.createContentView());
            return dialog;
        }
        return null;
    }

    /**
     * 显示一个下拉动画样式的dialog
     */
    public static BaseDialog showDropDialog(Activity activity, Class<?> cls, int horizontalMargin) {
        if (activity != null && !activity.isFinishing()) {
            BaseDialog dialog = (BaseDialog) com.solsabex.framework.app.fragment.BaseDialogFragment.newFragment(activity, cls);
            dialog.setAnimationType(AnimationType.ANIM_NONE);
            dialog.setSlideable(false);
            dialog.setAnimStyle(AnimStyle.STYLE_DROP);
            dialog.setTitleStyle(TITLE_STYLE_NONE);
            dialog.setHorizontalMargin(horizontalMargin);
            dialog.setCanceledOnTouchOutside(true);
            // As in showAlignedDialog, the activity is stored before the content view is
            // requested.
            dialog.attachActivity(activity);
            dialog.setActivity(activity);
            dialog.setContent(dialog.createContentView());
            return dialog;
        }
        return null;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        viewCreated = true;
    }

    @Override
    public Activity getActivityIn() {
        return activity;
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return horizontalMargin;
    }

    /**
     * Empty body with no super call, so the base class's title bar setup does not run for these
     * dialogs.
     */
    @Override
    protected void initTitleBar() {
    }

    @Override
    protected void initAllViews() {
        super.initAllViews();
        // Clears the panel behind the content, so only the content view's own background is
        // visible.
        mContentPanel.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initContent(View contentView) {
        super.initContent(contentView);
    }

    /**
     * Empty body with no super call, so the base class's control panel setup does not run.
     */
    @Override
    protected void initCtrlPanel() {
    }

    @Override
    public void dismiss() {
        // Ignored while no activity is attached, the activity is finishing, or the view has not
        // been created yet. After a dismiss the flag is cleared, so a second call does nothing
        // until the view is created again.
        if (activity != null && !activity.isFinishing() && viewCreated) {
            super.dismiss();
            viewCreated = false;
        }
    }
}
