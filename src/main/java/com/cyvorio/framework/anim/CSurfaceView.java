/*
 * Draws the current scene onto a SurfaceView from a background HandlerThread instead of the UI
 * thread. Each surfaceCreated starts a fresh thread with a SurfaceHandler on its looper, then
 * posts message 1 through startRendering. surfaceDestroyed removes that message and quits the
 * looper. drawFrame clears the canvas, turns on bitmap filtering and asks SceneManager's current
 * scene to draw.
 */
package com.cyvorio.framework.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Renderer {
    SurfaceHolder holder;
    int renderMode = Constants.RENDER_MODE_DEFAULT;
    private Handler handler;
    private Renderer.SizeListener sizeListener;

    private PaintFlagsDrawFilter drawFilter;

    public CSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CSurfaceView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        holder = getHolder();
        // Registering this view as the holder's callback drives the surface lifecycle methods
        // below; without it no render thread would ever start.
        holder.addCallback(this);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    protected void drawFrame(Canvas canvas) {
        try {
            // Color 0 with CLEAR mode wipes every pixel to transparent, so content left in the
            // surface buffer from an earlier frame does not show under the new one.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (drawFilter != null) {
                canvas.setDrawFilter(drawFilter);
            }
            drawScene(canvas);
        } catch (Throwable ex) {
        }
    }

    protected void drawScene(Canvas canvas) {
        Scene scene = SceneManager.getInstance().getCurrentScene();
        if (scene != null) {
            scene.draw(canvas);
        }
    }

    public void startRendering() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void stopRendering() {
        if (handler != null) {
            // Drops only pending messages with code 1; a message already being handled on the
            // render thread still runs to its end.
            handler.removeMessages(1);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new thread and replaces the handler. The earlier thread
        // was quit when its surface was destroyed.
        HandlerThread thread = new HandlerThread("cSurfaceView");
        thread.start();
        handler = new SurfaceHandler(this, thread.getLooper());
        startRendering();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Rect view = new Rect(0, 0, getWidth(), getHeight());
        if (sizeListener != null) {
            sizeListener.onSizeChanged(view);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRendering();
        if (handler != null) {
            handler.getLooper().quit();
        }
    }
}
