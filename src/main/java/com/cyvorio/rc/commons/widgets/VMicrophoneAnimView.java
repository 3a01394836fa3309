/*
 * Shows a microphone image whose filled level rises and falls. The ImageView draws the empty
 * image, and onDraw draws the full bitmap over it, clipped to the top fillRatio share of the
 * bitmap's height. A ValueAnimator moves fillRatio between 0.6 and 0.1 every second and reverses
 * each time, triggering a redraw on each frame. It is cancelled on detach and started again on
 * attach.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.commons.R;

public class VMicrophoneAnimView extends ImageView {

    private Bitmap fullBitmap = null;
    private float fillRatio = 1.0f;
    private ValueAnimator animator;


    public VMicrophoneAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMicrophoneAnimView(Context context,@Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initBitmaps();
        // Animation starts as soon as the view is built and keeps running while the view is
        // attached to a window.
        startAnim();

    }

    private void initBitmaps(){
        setImageResource(R.drawable.homework_voice_recording_empty);
        fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.homework_voice_recording_full);
    }

    /**
     * No redraw is requested here; the new bitmap appears on the animator's next frame.
     */
    public void setFullBitmap(int imageId){
        fullBitmap = BitmapFactory.decodeResource(getResources(), imageId);
    }

    public void setEmptyBitmap(int imageId){
        setImageResource(imageId);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.save();
        // The clip keeps the top part of the bitmap. For a 100px-tall bitmap at a ratio of 0.6,
        // rows 0 to 60 are drawn. The bitmap is drawn at its own pixel size at 0,0, ignoring the
        // ImageView's scaling and padding.
        canvas.clipRect(0, 0, fullBitmap.getWidth(), fullBitmap.getHeight() * fillRatio);
        canvas.drawBitmap(fullBitmap, 0, 0, null);
        canvas.restore();
    }

    private void runVolumeAnimation(){
        // Cancelling the earlier animator stops two animators from writing fillRatio at once when
        // startAnim is called again.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.6f, 0.1f);
        animator.setDuration(1000L);
        // repeat forever, reversing direction each time
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                fillRatio = value;
                // postInvalidate can be called from any thread, and it schedules onDraw with the
                // new ratio.
                postInvalidate();
            }
        });

        animator.start();
    }

    public void startAnim(){
        runVolumeAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After cancel on detach the animator is no longer started, so reattaching resumes the
        // animation.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
