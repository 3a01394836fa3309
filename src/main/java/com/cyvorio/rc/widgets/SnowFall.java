/*
 * Animates pieces falling from the top of the view. setSnowRes decodes the images, start makes
 * eight pieces per image at random places above the view, and a posted Runnable moves them each
 * frame and posts itself again while falling is true. A piece that passes the bottom comes back
 * above the top at a new random x. stop ends the loop and clears the pieces; release also drops
 * the images.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pieces (snow, flowers, stars) falling from the top of the view, drawn from the images given
 * with {@link #setSnowRes(int[])}.
 */
public class SnowFall extends View {

    private static final int PIECES_PER_IMAGE = 8;
    /**
     * This is the delay in milliseconds between frames.
     */
    private static final long FRAME = 30;

    private final Random random = new Random();
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    /**
     * Each piece is {x, y, fall step, image index}, and onDraw reads the image index back as an
     * int.
     */
    private final List<float[]> pieces = new ArrayList<float[]>();
    private float speed = 2;
    private boolean falling;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // After stop, a run that was already posted returns without posting again.
            if (!falling) {
                return;
            }
            for (float[] p : pieces) {
                // The step is in 1..3 and is multiplied by speed, so at speed 2 a piece falls 2 to
                // 6 px per frame.
                p[1] += p[2] * speed;
                if (p[1] > getHeight()) {
                    // The piece comes back up to half the view height above the top. The guards
                    // keep nextInt's bound at 1 or more.
                    p[1] = -random.nextInt(Math.max(1, getHeight() / 2) + 1);
                    p[0] = random.nextInt(Math.max(1, getWidth()));
                }
            }
            invalidate();
            postDelayed(this, FRAME);
        }
    };

    public SnowFall(Context context) {
        super(context);
    }

    public SnowFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowFall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSnowRes(int[] resIds) {
        images.clear();
        for (int id : resIds) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), id);
            // Resources that do not decode are skipped.
            if (b != null) {
                images.add(b);
            }
        }
    }

    /** Starts the fall; speed is the distance a piece falls in a frame, relative to its size. */
    public void start(int speed) {
        this.speed = speed;
        pieces.clear();
        // Before layout the size is 0, and Random.nextInt(0) throws, so 1 is used instead.
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        for (int i = 0; i < images.size(); i++) {
            for (int j = 0; j < PIECES_PER_IMAGE; j++) {
                // x, y, fall step, image index
                pieces.add(new float[]{random.nextInt(width), -random.nextInt(height), 1 + random.nextFloat() * 2, i});
            }
        }
        falling = true;
        setVisibility(VISIBLE);
        // Removing first keeps repeated start calls from running two frame loops at once.
        removeCallbacks(frame);
        post(frame);
    }

    public void stop() {
        falling = false;
        removeCallbacks(frame);
        pieces.clear();
        invalidate();
    }

    /** Stops and lets go of the images. */
    public void release() {
        stop();
        images.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] p : pieces) {
            // Each image is drawn with its top-left corner at the piece's position.
            canvas.drawBitmap(images.get((int) p[3]), p[0], p[1], null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the loop so it no longer reposts itself.
        stop();
    }
}
