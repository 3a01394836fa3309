/*
 * Flies a copy of a grid character from one view to another over 300 ms. The constructor adds a
 * hidden TextView showing the character to the activity's content root. It also builds an
 * AnimatorSet that translates and scales that TextView from the source view's screen position and
 * size to the target's, but nothing moves until start is called. The listener shows the copy on
 * start, removes it on end, and reports both moments to the MoveAnimCallback. A static list of
 * started sets lets isAnimating check every instance.
 */
package com.cyvorio.rc.modules.idiom.anim;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.CharCell;

import java.util.ArrayList;
import java.util.List;

public class IdiomMoveAnimation {

    private Activity activity;
    private AnimatorSet animatorSet;
    private TextView scoreView;
    private MoveAnimCallback listener;
    private View fromView;
    private View toView;
    private CharCell item;
    private boolean running;

    /**
     * This list is shared by all instances, and isAnimating checks isRunning on each entry rather
     * than relying on membership alone.
     */
    private static List<Animator> activeAnimators;

    public IdiomMoveAnimation(Activity activity, CharCell item, View from, View to, MoveAnimCallback listener) {
        this.listener = listener;
        this.activity = activity;
        scoreView = new TextView(activity);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        scoreView.setTextColor(Color.BLACK);
        scoreView.setText("" + item.character);
        scoreView.setGravity(Gravity.CENTER);
        scoreView.setVisibility(View.GONE);
        // This call must come before startFlyAnimation, which writes width and height into the
        // layout params assigned here.
        addToActivity(activity, scoreView);

        this.animatorSet = new AnimatorSet();
        // animatorListener is already set at this point, because field initializers run before the
        // constructor body.
        startFlyAnimation(activity, item, from, to);
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            running = true;
            scoreView.setVisibility(View.VISIBLE);
            if (activeAnimators == null) {
                activeAnimators = new ArrayList<Animator>();
            }
            activeAnimators.add(animation);

            if (listener != null) {
                listener.onMoveStart(item, fromView, toView);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            running = false;
            scoreView.setVisibility(View.GONE);
            removeFromActivity(activity, scoreView);
            scoreView = null;
            if (listener != null) {
                listener.onMoveEnd(item, fromView, toView);
            }

            if (activeAnimators != null) {
                activeAnimators.remove(animation);
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            running = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public static boolean isAnimating() {
        if (activeAnimators != null) {
            for (Animator animator : activeAnimators) {
                if (animator != null && animator.isRunning()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void startFlyAnimation(Context context, CharCell item, View from, View to) {
        // If any of these checks fails, the set gets no children and no listener, so start runs
        // nothing and no callback fires.
        if (running || context == null || to == null || item == null) {
            return;
        }
        this.item = item;
        // A top-left pivot makes scaling grow from the corner that the translation places on the
        // target's corner.
        com.nineoldandroids.view.ViewHelper.setPivotX(scoreView, 0);
        com.nineoldandroids.view.ViewHelper.setPivotY(scoreView, 0);
        // The copy starts at the source view's size; the scale then stretches it to the target's,
        // e.g. 40 px to 80 px gives scaleX 2.0.
        scoreView.getLayoutParams().width = from.getWidth();
        scoreView.getLayoutParams().height = from.getHeight();
        float x1 = getScreenX(from);
        float y1 = getScreenY(from);
        float x2 = getScreenX(to);
        float y2 = getScreenY(to);
        float scaleX = getScaleX(from, to);
        float scaleY = getScaleY(from, to);
        this.fromView = from;
        this.toView = to;
        // The TextView sits at the content root's origin, so translating it by screen coordinates
        // places it over each view.
        final PropertyValuesHolder holder_x = PropertyValuesHolder.ofFloat("translationX", x1, x2);
        final PropertyValuesHolder holder_y = PropertyValuesHolder.ofFloat("translationY", y1, y2);
        ObjectAnimator animator_pos = ObjectAnimator.ofPropertyValuesHolder(scoreView, holder_x, holder_y);
        animator_pos.setDuration(300);
        animator_pos.setInterpolator(new DecelerateInterpolator(1.5f));

        PropertyValuesHolder holder_scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, scaleX);
        PropertyValuesHolder holder_scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY);
        ObjectAnimator animator_scale = ObjectAnimator.ofPropertyValuesHolder(scoreView, holder_scaleX, holder_scaleY);
        // Scaling takes the same 300 ms but without the decelerate interpolator, so size changes
        // at the default pace while position eases out.
        animator_scale.setDuration(300);
        animatorSet.addListener(animatorListener);
        animatorSet.playTogether(animator_pos, animator_scale);
    }

    /**
     * Returns the prepared set without starting it.
     */
    public AnimatorSet createAnimator() {
        return animatorSet;
    }

    public void start() {
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    private float getScreenX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    private float getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The status bar height is removed from Y, e.g. a view at screen Y 300 under a 72 px bar
        // gives 228.
        return location[1] - getStatusBarHeight();
    }

    private float getScaleX(View from, View to) {
        return (float) to.getWidth() / (float) from.getWidth();
    }

    private float getScaleY(View from, View to) {
        return (float) to.getHeight() / (float) from.getHeight();
    }

    private int getStatusBarHeight() {
        Context context = App.getAppContext();
        Resources resources = context.getResources();
        //获取status_bar_height资源的ID
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            return resources.getDimensionPixelSize(resourceId);
        }
        // Returns zero when the platform has no such dimen, which leaves Y in raw screen
        // coordinates.
        return 0;
    }

    /**
     * Receives the cell and both views when the flight starts and when it ends.
     */
    public interface MoveAnimCallback<T1 extends View, T2 extends View> {
        void onMoveStart(CharCell item, T1 from, T2 to);

        void onMoveEnd(CharCell item, T1 from, T2 to);
    }

    public void addToActivity(Activity activity, View view) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // These are full-size params; startFlyAnimation later narrows width and height to the
        // source view's.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(view, params);
    }

    public void removeFromActivity(Activity activity, View view) {
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            viewGroup.removeView(view);
        }
    }
}
