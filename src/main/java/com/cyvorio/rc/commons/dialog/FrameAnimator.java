/*
 * Plays frame-by-frame animations built from drawable resource IDs. Each resource is decoded into
 * a bitmap and added as a frame, and every frame gets the same duration. The instance form binds
 * its AnimationDrawable to an ImageView at construction, and start plays it. release and
 * setImageResourceAndRelease stop the animation, recycle each frame bitmap and drop the drawable,
 * so later start calls do nothing. The static pair createAnimationDrawable and recycleFrames do
 * the same build and cleanup for a drawable that the caller holds.
 */
package com.cyvorio.rc.commons.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solsabex.framework.utils.BaseApp;

/**
 * 播放帧动画
 *
 */
public class FrameAnimator {

    private ImageView imageView;

    private int[] frameResIds;

    /**
     * Created with the instance and set to null by either release method; start checks for null,
     * so it is safe to call after a release.
     */
    private AnimationDrawable animation = new AnimationDrawable();

    /**
     * 创建一个帧动画
     *
     * @param imageView   view
     * @param frameResIds 帧图片的资源ID
     * @param duration    一帧动画的时长
     * @param oneShot     是否只播放一次
     */
    public FrameAnimator(ImageView imageView, int[] frameResIds, int duration, boolean oneShot) {
        this.frameResIds = frameResIds;
        this.imageView = imageView;
        // Every frame is decoded up front and stays in memory until released. For example, 10
        // frames at a duration of 100 ms give a one-second cycle, repeated unless oneShot is true.
        for (int i = 0; i < this.frameResIds.length; i++) {
            Bitmap bitMap = BitmapFactory.decodeResource(
                    BaseApp.getAppContext().getResources(), this.frameResIds[i]);
            BitmapDrawable drawable = new BitmapDrawable(bitMap);
            animation.addFrame(drawable, duration);
        }
        animation.setOneShot(oneShot);
        this.imageView.setImageDrawable(animation);
    }

    /**
     * Same decoding as the constructor, but the drawable is returned unattached; the caller owns
     * it and should pass it to recycleFrames when done.
     */
    public static AnimationDrawable createAnimationDrawable(int[] frameResIds, int duration, boolean oneShot) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 0; i < frameResIds.length; i++) {
            Bitmap bitMap = BitmapFactory.decodeResource(
                    BaseApp.getAppContext().getResources(), frameResIds[i]);
            BitmapDrawable drawable = new BitmapDrawable(bitMap);
            animationDrawable.addFrame(drawable, duration);
        }
        animationDrawable.setOneShot(oneShot);
        return animationDrawable;
    }

    /**
     * 开始播放
     */
    public void start() {
        if (animation != null) {
            animation.start();
        }
    }

    public void release() {
        if (imageView != null) {
            // Clears the view first, so it no longer draws bitmaps that are about to be recycled.
            imageView.setImageResource(0);
        }
        if (animation != null) {
            animation.stop();
            int size = animation.getNumberOfFrames();
            for (int i = 0; i < size; i++) {
                // The cast relies on every frame being a BitmapDrawable, which holds for drawables
                // built by this class.
                Bitmap bitmap = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
                // The isRecycled check lets cleanup run more than once on the same bitmaps without
                // recycling twice.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Detaches the drawable from the view so it stops scheduling frame updates.
            animation.setCallback(null);
            animation = null;
        }
    }

    /**
     * Unlike release, the caller keeps its reference, but the bitmaps are recycled, so the
     * drawable must not be drawn or started again.
     */
    public static void recycleFrames(AnimationDrawable animationDrawable) {
        if (animationDrawable != null) {
            animationDrawable.stop();
            int size = animationDrawable.getNumberOfFrames();
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = ((BitmapDrawable) animationDrawable.getFrame(i)).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            animationDrawable.setCallback(null);
        }
    }

    public void setImageResourceAndRelease(int resId) {
        // The view gets a replacement image instead of being cleared, then the frames are freed as
        // in release.
        imageView.setImageResource(resId);

        if (animation != null) {
            animation.stop();

            int size = animation.getNumberOfFrames();
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            animation.setCallback(null);
            animation = null;
        }
    }

}
