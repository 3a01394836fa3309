package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.utils.DensityUtils;

/**
 * A dialog shown as a page over the current one: a dimmed screen with a panel (title, content,
 * buttons) placed by its align rule, coming in and going out by its AnimStyle. It closes on the
 * back key, and on a touch outside the panel when that is allowed.
 */
public class BaseDialogFragment<T extends FragmentHost> extends BaseFragment<T> {

    /** How the panel comes in and goes out. */
    public enum AnimStyle {
        STYLE_DROP, STYLE_BOTTOM, STYLE_SCALE
    }

    /** Told that the dialog was cancelled (back key or a touch outside). */
    public interface OnCancelListener {
        void onCancel(BaseDialogFragment<?> dialog);
    }

    /** Told that the dialog closed, however it closed. */
    public interface OnDialogDismissListener {
        void onDismiss(BaseDialogFragment<?> dialog);
    }

    private static final int DIM_COLOR = 0x99000000;
    private static final long ANIM_DURATION = 300;

    protected View mRootView;
    protected LinearLayout mContentPanel;
    private LinearLayout containerPanel;
    private View content;
    private AnimStyle animStyle = AnimStyle.STYLE_SCALE;
    private int align = RelativeLayout.CENTER_IN_PARENT;
    private int margin;
    private boolean canceledOnTouchOutside;
    private boolean cancelable = true;
    private boolean shown;
    private Activity activity;
    private OnCancelListener onCancelListener;
    private OnDialogDismissListener onDialogDismissListener;

    public BaseDialogFragment() {
        setTitleStyle(TITLE_STYLE_NONE);
        setAnimationType(AnimationType.ANIM_NONE);
    }

    public void setAnimStyle(AnimStyle animStyle) {
        this.animStyle = animStyle == null ? AnimStyle.STYLE_SCALE : animStyle;
    }

    /** The RelativeLayout rule that places the panel, such as CENTER_IN_PARENT or ALIGN_PARENT_TOP. */
    public void setAlign(int align) {
        this.align = align;
    }

    /** The panel's distance in pixels from the edge it is aligned to. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /** Whether the back key cancels the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** The activity the dialog shows in, for dialogs made before they are attached. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivityIn() {
        return activity != null ? activity : getActivity();
    }

    /** The dialog's title, in its title bar when it has one; dialogs that show a title elsewhere override it. */
    public void setTitle(String title) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setContent(View content) {
        this.content = content;
        if (containerPanel != null) {
            containerPanel.removeAllViews();
            if (content != null) {
                containerPanel.addView(content);
            }
        }
    }

    public ViewGroup getContainerPanel() {
        return containerPanel;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.onDialogDismissListener = listener;
    }

    /** The panel's side margin in dp; 0 by default. */
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        RelativeLayout frame = new RelativeLayout(getActivity());
        frame.setBackgroundColor(DIM_COLOR);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceledOnTouchOutside) {
                    cancel();
                }
            }
        });
        mContentPanel = new LinearLayout(getActivity());
        mContentPanel.setOrientation(LinearLayout.VERTICAL);
        mContentPanel.setBackgroundColor(Color.WHITE);
        mContentPanel.setClickable(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(align);
        int side = DensityUtils.dip2px(getWinsHorizontalMarginDp());
        lp.leftMargin = side;
        lp.rightMargin = side;
        if (align == RelativeLayout.ALIGN_PARENT_TOP) {
            lp.topMargin = margin;
        } else if (align == RelativeLayout.ALIGN_PARENT_BOTTOM) {
            lp.bottomMargin = margin;
        }
        frame.addView(mContentPanel, lp);
        mRootView = frame;
        containerPanel = new LinearLayout(getActivity());
        containerPanel.setOrientation(LinearLayout.VERTICAL);
        initAllViews();
        return frame;
    }

    /** Builds the panel: the title, the content, then the buttons. */
    protected void initAllViews() {
        initTitleBar();
        initContent(containerPanel);
        initCtrlPanel();
    }

    protected void initTitleBar() {
    }

    /** Puts the content (setContent) into the container and the container into the panel. */
    protected void initContent(View container) {
        mContentPanel.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContent(content);
    }

    protected void initCtrlPanel() {
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        shown = true;
        Animator in = getInAnimator();
        if (in != null) {
            in.start();
        }
    }

    /** The panel's entrance, by its AnimStyle. */
    public Animator getInAnimator() {
        return panelAnimator(true);
    }

    /** The panel's exit, by its AnimStyle. */
    public Animator getOutAnimator() {
        return panelAnimator(false);
    }

    private Animator panelAnimator(boolean in) {
        if (mContentPanel == null) {
            return null;
        }
        Animator animator;
        int height = getResources().getDisplayMetrics().heightPixels;
        switch (animStyle) {
            case STYLE_DROP:
                animator = in ? ObjectAnimator.ofFloat(mContentPanel, "translationY", -height, 0)
                        : ObjectAnimator.ofFloat(mContentPanel, "translationY", 0, -height);
                break;
            case STYLE_BOTTOM:
                animator = in ? ObjectAnimator.ofFloat(mContentPanel, "translationY", height, 0)
                        : ObjectAnimator.ofFloat(mContentPanel, "translationY", 0, height);
                break;
            default:
                AnimatorSet set = new AnimatorSet();
                float from = in ? 0.5f : 1f;
                float to = in ? 1f : 0.5f;
                set.playTogether(ObjectAnimator.ofFloat(mContentPanel, "scaleX", from, to),
                        ObjectAnimator.ofFloat(mContentPanel, "scaleY", from, to),
                        ObjectAnimator.ofFloat(mContentPanel, "alpha", in ? 0f : 1f, in ? 1f : 0f));
                animator = set;
                break;
        }
        animator.setDuration(ANIM_DURATION);
        return animator;
    }

    /** Shows the dialog over parent, or over the activity's top page when parent is null. */
    public void show(BaseFragment<?> parent) {
        // a parent not shown yet (a dialog passing itself) leaves the showing to the activity
        if (parent != null && parent.getActivity() != null) {
            parent.showFragment(this);
            return;
        }
        Activity host = getActivityIn();
        if (host instanceof NavigateActivity && !host.isFinishing()) {
            ((NavigateActivity) host).showFragment(this);
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    /** Closes the dialog as cancelled: the cancel listener hears of it first. */
    public void cancel() {
        if (onCancelListener != null) {
            onCancelListener.onCancel(this);
        }
        dismiss();
    }

    /** Closes the dialog: the panel goes out, then the page leaves the stack. */
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        Animator out = getOutAnimator();
        if (out == null) {
            finish();
            return;
        }
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        out.start();
    }

    @Override
    public void finish() {
        shown = false;
        super.finish();
        if (onDialogDismissListener != null) {
            OnDialogDismissListener listener = onDialogDismissListener;
            onDialogDismissListener = null;
            listener.onDismiss(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable) {
                cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
