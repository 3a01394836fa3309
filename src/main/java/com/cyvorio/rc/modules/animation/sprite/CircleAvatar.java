/*
 * Draws a round avatar sprite: a disc in fillColor inset by ringWidth, with a bitmap painted
 * inside it through a BitmapShader whose matrix maps the image onto that inset square. The bitmap
 * is the loaded avatar once one arrives, otherwise the default_student placeholder decoded at
 * construction. The constructor starts an ImageLoader request for imageUrl and registers
 * imageListener; results come back through that listener, which swaps the avatar and rebuilds the
 * shader, and release() removes it. onDraw shifts the canvas to the sprite position and calls
 * drawBody, which RoundedBar overrides; bounds2 and paint are shared scratch state between
 * updateShader and drawBody.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.content.SpriteContent;
import com.solsabex.framework.imageloader.base.ImageAware;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 对，这是一个头像
 */

public class CircleAvatar extends MultiStateSprite {

    protected String imageUrl;
    protected RectF bounds2 = new RectF();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected BitmapShader shader = null;
    protected Bitmap placeholder;
    protected boolean fitCenter = true;
    protected Bitmap avatar;

    private int ringWidth = DensityUtils.dip2px(3f);     /* 第一层宽度 */
    private int ringGap = DensityUtils.dip2px(2f);       /* 第一层和第二层的间距 */
    private int fillColor = Color.WHITE;            /* 除了第一层和第二层，在第一层的内部填充颜色 */

    /**
     * As an anonymous inner class this keeps a reference to the sprite until release() removes it
     * from the loader.
     */
    private ImageLoadListener imageListener = new ImageLoadListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }

        @Override
        public void onLoadComplete(String imageUri, Bitmap bitmap, Object tag) {
            // The listener is registered for all loads, so only a bitmap whose URL matches
            // the current imageUrl replaces the avatar.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(imageUri) && bitmap != null) {
                avatar = bitmap;
                updateShader();
            }
        }
    };

    protected CircleAvatar(AnimationDirector director, SpriteContent content, String imageUrl) {
        super(director, content);
        this.imageUrl = imageUrl;
        // Decoded before the first updateShader, so the placeholder is shown until a load for
        // imageUrl succeeds.
        placeholder = BitmapFactory.decodeResource(director.getContext().getResources(), R.drawable.default_student);
        updateShader();

        applyState();
        ImageLoader.getInstance().addListener(imageListener);
    }

    public static CircleAvatar create(AnimationDirector director, SpriteContent content, String imageUrl) {
        return new CircleAvatar(director, content, imageUrl);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Point position = getPosition();
        // Restoring to this count undoes the translate, so the offset does not shift later drawing
        // on the canvas.
        int count = canvas.save();
        if (position == null) {
            canvas.translate(0, 0);
        } else {
            canvas.translate(position.x, position.y);
        }

        drawBody(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * The old avatar stays on screen until a bitmap with the matching URL arrives, and an empty
     * URL starts no load at all.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        applyState();
    }

    @Override
    public synchronized void update(float delta) {
        super.update(delta);
    }

    private void applyState() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // The URL is compared in imageListener; this per-call listener does nothing, results
            // come through the global one.
            ImageLoader.getInstance().loadImage(imageUrl, (ImageAware) null, 0, new ImageLoadListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }

                @Override
                public void onLoadComplete(String imageUri, Bitmap bitmap, Object tag) {
                }
            });
        }
    }

    public void release() {
        ImageLoader.getInstance().removeListener(imageListener);
    }

    /**
     * Prefers the loaded avatar over the placeholder; if both are null the previous shader is
     * kept, null at first, so drawBody paints only the fill disc.
     */
    private void updateShader() {
        Bitmap avatar = null;
        if (this.avatar != null) {
            avatar = this.avatar;
        } else if (placeholder != null) {
            avatar = placeholder;
        }

        if (avatar != null) {
            RectF bounds = new RectF(0, 0, avatar.getWidth(), avatar.getHeight());
            // Uses getWidth() at call time, and the shader is only rebuilt in the constructor and
            // on load. Example: width 100 px and ringWidth 6 px give length 88 and bounds2 (6, 6,
            // 94, 94).
            int length = getWidth() - ringWidth * 2;
            bounds2.set(ringWidth, ringWidth, ringWidth + length, ringWidth + length);
            Matrix matrix = new Matrix();
            // FILL scales each axis separately, so a 200x100 bitmap mapped to that 88 px square is
            // scaled by 0.44 across and 0.88 down, without keeping its aspect ratio.
            matrix.setRectToRect(bounds, bounds2, Matrix.ScaleToFit.FILL);
            shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    protected void drawBody(Canvas canvas) {
        paint.reset();
        int length = getWidth() - ringWidth * 2;
        bounds2.set(ringWidth, ringWidth, ringWidth + length, ringWidth + length);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bounds2.centerX(), bounds2.centerY(), bounds2.width() / 2f, paint);

        if (shader != null) {
            if (fitCenter) {
                // With fitCenter the image circle shrinks by ringGap on each side, leaving a ring
                // of fill colour; continuing the example with ringGap 4 px, length is 80 and the
                // circle has radius 40 around (50, 50).
                length = getWidth() - ringGap * 2 - ringWidth * 2;
                bounds2.set(ringWidth + ringGap, ringWidth + ringGap, ringWidth + ringGap + length, ringWidth + ringGap + length);
            }
            paint.reset();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setShader(shader);
            canvas.drawCircle(bounds2.centerX(), bounds2.centerY(), length / 2, paint);
        }
    }
}
