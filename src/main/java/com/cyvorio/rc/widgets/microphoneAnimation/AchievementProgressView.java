/*
 * Shows an achievement badge that fills from the bottom up. A gray image is drawn over a fixed box
 * sized with DensityUtils.dip2px(67) by dip2px(71). A light image is drawn on top of it, clipped
 * to the lower part set by the progress fraction. The constructor decodes bundled drawables for
 * both images. loadLightBitmap and loadGrayBitmap can swap either one for a downloaded bitmap, and
 * setProgressPercent changes the fraction. Each of these changes calls invalidate so onDraw
 * repaints.
 */
package com.cyvorio.rc.widgets.microphoneAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.listener.ImageFetchListener;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.student.pk.R;

public class AchievementProgressView extends ImageView {

    /**
     * This is the top layer, shown only inside the clip. It is replaced when a remote light image
     * arrives.
     */
    private Bitmap lightBitmap = null;
    private Bitmap grayBitmap = null;

    private Rect bounds = new Rect();

    /**
     * The share of the box height shown in the light image. The default of 1.0 reveals all of it,
     * and 0 shows only gray.
     */
    private float progressPercent = 1.0f;

    public AchievementProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
    }

    public AchievementProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AchievementProgressView(Context context) {
        this(context, null);
    }

    /**
     * 加载图片
     */
    private void loadBitmaps() {

        lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.achievement_light_defalt);
        grayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.achievement_gray_defalt);
    }

    /**
     * Skips empty URLs and the literal text "null". Otherwise it loads through the shared
     * ImageLoader. The current light image stays until the callback delivers a non-null bitmap,
     * which then replaces it and triggers a redraw.
     */
    public void loadLightBitmap(String lightUrl, int defaultImage){
        if(!TextUtils.isEmpty(lightUrl) && !TextUtils.equals("null", lightUrl)) {
            ImageLoader.getInstance().loadImage(lightUrl, null, defaultImage, new ImageFetchListener() {
                @Override
                public void onProgressUpdate(String url, View view, int current, int total) {

                }
                @Override
                public void onLoadComplete(String url, Bitmap bitmap, Object object) {
                    if (bitmap != null) {
                        lightBitmap = bitmap;
                        invalidate();
                    }
                }
            });
        }
    }

    /**
     * Works like loadLightBitmap, but for the gray layer drawn underneath.
     */
    public void loadGrayBitmap(String grayUrl, int defaultImage){
        if(!TextUtils.isEmpty(grayUrl) && !TextUtils.equals("null", grayUrl)) {
            ImageLoader.getInstance().loadImage(grayUrl, null, defaultImage, new ImageFetchListener() {
                @Override
                public void onProgressUpdate(String url, View view, int current, int total) {

                }
                @Override
                public void onLoadComplete(String url, Bitmap bitmap, Object object) {
                    if (bitmap != null) {
                        grayBitmap = bitmap;
                        invalidate();
                    }
                }
            });
        }
    }

    /**
     * 设置进度
     * @param percent
     */
    public void setProgressPercent(float percent) {
        this.progressPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null source rect draws the whole gray bitmap, scaled into the box.
        canvas.save();
        bounds.set(0, 0, DensityUtils.dip2px(67), DensityUtils.dip2px(71));
        canvas.drawBitmap(grayBitmap, null, bounds, null);
        canvas.restore();

        // save and restore keep the clip from affecting anything drawn after this point.
        canvas.save();
        // The clip top is the box height times (1 - progressPercent), truncated to int. With a
        // 71px box and a fraction of 0.25, the top is 53, so rows 53 to 71 show the light image.
        // Fractions above 1 reveal all of it, and fractions below 0 reveal none.
        canvas.clipRect(0, (int)(DensityUtils.dip2px(71) * (1.0f - progressPercent)), DensityUtils.dip2px(67), DensityUtils.dip2px(71));
        bounds.set(0, 0, DensityUtils.dip2px(67), DensityUtils.dip2px(71));
        canvas.drawBitmap(lightBitmap, null, bounds, null);
        canvas.restore();
    }
}
