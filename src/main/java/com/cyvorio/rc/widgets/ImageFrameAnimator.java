/*
 * Builds a frame animation by decoding each resource id into a bitmap, adding every frame with the
 * same duration, and sets it on the ImageView at once. start rebuilds the frames if a release has
 * dropped them, so the instance can be started again after stop. release and releaseWithImage both
 * stop the animation and recycle every frame bitmap. They differ only in whether the view is
 * cleared or given a fixed image.
 */
package com.cyvorio.rc.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solsabex.framework.utils.BaseApp;

/**
 * 图片帧动画
 */
public class ImageFrameAnimator {
    private int[] frameResIds;
    private AnimationDrawable animation;
    private ImageView imageView;
    private int durationMillis;
    private boolean oneShot;

    public ImageFrameAnimator(ImageView imageView, int[] frameResIds, int durationMillis, boolean oneShot) {
        this.frameResIds = frameResIds;
        this.imageView = imageView;
        this.durationMillis = durationMillis;
        this.oneShot = oneShot;
        // All frames are decoded here, so the whole animation is held in memory from construction,
        // not from start.
        buildAnimation();
    }

    public void start() {
        // A null animation means release ran. Building again decodes every frame anew and puts the
        // drawable back on the view.
        if (animation == null) {
            buildAnimation();
        }
        animation.start();
    }

    private void buildAnimation() {
        animation = new AnimationDrawable();
        for (int frameResId : frameResIds) {
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(),
                    frameResId);
            animation.addFrame(new BitmapDrawable(bitmap), durationMillis);
        }
        // With oneShot true the frames play once and stop on the last one; otherwise they loop.
        animation.setOneShot(oneShot);
        imageView.setImageDrawable(animation);
    }

    public void release() {
        if (imageView != null) {
            // The view drops the drawable before its bitmaps are recycled, so it no longer holds
            // the frames being freed.
            imageView.setImageResource(0);
        }
        if (animation != null) {
            animation.stop();
            int count = animation.getNumberOfFrames();
            for (int i = 0; i < count; i++) {
                // buildAnimation adds only BitmapDrawable frames, so this cast holds for every
                // frame.
                Bitmap bitmap = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Clearing the callback detaches the drawable from the view it was drawn in.
            animation.setCallback(null);
            animation = null;
        }
    }

    public void releaseWithImage(int resId) {
        // The replacement image is set first so the view stops showing the frames before they are
        // recycled.
        imageView.setImageResource(resId);
        if (animation != null) {
            animation.stop();
            int count = animation.getNumberOfFrames();
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            animation.setCallback(null);
            animation = null;
        }
    }

    public void stop() {
        // Stopping frees the frames, so the next start decodes them all again.
        release();
    }
}
