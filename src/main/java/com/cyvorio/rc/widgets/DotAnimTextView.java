/*
 * Appends one to three cycling dots to the label's text, like a loading indicator. The animator
 * starts in the constructor and steps an int from 1 to 3 in endless 1.5 s cycles. Each new value
 * rebuilds the text from baseText plus that many dots. The overridden setText stores any text set
 * from outside as baseText, and the updatingDots flag keeps the animator's own writes from doing
 * so. Detaching from the window cancels the animator and drops it, so a detached instance never
 * animates again.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class DotAnimTextView extends TextView {

    //动画
    private ValueAnimator animator = ValueAnimator.ofInt(1, 3);

    private String baseText;

    /**
     * Dot count last written. It starts at 1, so the first value 1 causes no rewrite and the first
     * text change comes when the animator reaches 2.
     */
    private int dotCount = 1;

    private boolean updatingDots;

    public DotAnimTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public DotAnimTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initAnimator() {

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With baseText "Loading", values 2 and 3 give "Loading.." and "Loading...", and
                // the restart to 1 gives "Loading.". A repeated value fails the check below, so
                // setText runs only on a change.
                int animValue = (int) animation.getAnimatedValue();
                if (animValue != dotCount) {
                    String dotText = buildDotsText(animValue);
                    // This goes through the overridden setText; the flag keeps the dotted text
                    // from replacing baseText.
                    updatingDots = true;
                    setText("" + dotText);
                    updatingDots = false;
                    dotCount = animValue;
                }
            }
        });

        // Each cycle lasts 1500 ms and starts again from 1 with no end, so the dots keep changing
        // until the animator is cancelled.
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    private String buildDotsText(int dotCount) {
        // An empty or unset baseText yields an empty string, so the label stays blank instead of
        // showing dots alone.
        if (TextUtils.isEmpty(baseText)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(baseText);
        for (int i = 0; i < dotCount; i++) {
            sb.append(".");
        }
        return sb.toString();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set from outside the animator becomes baseText, the base used for the dots.
        if (!updatingDots) {
            baseText = "" + text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here stops updates to a view that has left the window; the field becomes null,
        // so the dots cannot restart afterwards.
        releaseAnimator();
    }

    public void releaseAnimator() {
        // The null check lets this run more than once, for example from a caller and then again
        // from onDetachedFromWindow.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
