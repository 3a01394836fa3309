/*
 * A View that draws the director's current scene and redraws it on a main-thread timer. start()
 * posts a message that invalidates the view when the director can draw and reposts itself every
 * frame interval until stop(); onDraw then hands the canvas to the current scene with bitmap
 * filtering on. Size changes, including a size already known when the listener is set, are
 * reported as a rect at the origin.
 */
package com.solsabex.framework.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制面板
 *
 */
public class CGLView extends View implements AnimationView {

    private Handler handler;
    private AnimationDirector director;
    private PaintFlagsDrawFilter drawFilter;
    private SizeChangeListener sizeChangeListener;

    public CGLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CGLView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Main looper because invalidate() must be called on the UI thread; this redraw loop is
        // separate from the director's tick thread.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // The repost below happens even when drawing is skipped, so the loop keeps
                        // running until stop() removes it.
                        if (director != null && director.canDraw())
                            invalidate();
                        int interval = AnimationConfig.defaultFrameInterval;
                        // Falls back to the config default while no director is attached.
                        sendEmptyMessageDelayed(1, director != null ? director.getFrameInterval() : interval);
                        break;
                    default:
                        break;
                }
            }

        };

        // Sets bitmap filtering for every draw and clears no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any Throwable from the scene's drawing is swallowed, so that frame simply ends and the
        // view keeps running.
        try {
            if (drawFilter != null)
                canvas.setDrawFilter(drawFilter);
            drawScene(canvas);
        } catch (Throwable e) {
        }
    }

    protected void drawScene(Canvas canvas) {
        if (director != null) {
            FpsSpriteGroup scene = director.getCurrentScene();
            if (scene != null) {
                scene.onDraw(canvas);
            }
        }
    }

    @Override
    public void start() {
        if (handler != null)
            handler.sendEmptyMessage(1);
    }

    @Override
    public void stop() {
        if (handler != null)
            handler.removeMessages(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reports the whole view area from the origin, e.g. a 1080x1920 view gives (0, 0, 1080,
        // 1920).
        Rect visibleRect = new Rect(0, 0, getWidth(), getHeight());
        if (sizeChangeListener != null)
            sizeChangeListener.onSizeChanged(visibleRect);
    }

    @Override
    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
        // If layout has already happened, the new listener is told the current size at once, since
        // onSizeChanged fires again only when the size changes.
        if (getWidth() > 0 && getHeight() > 0) {
            Rect visibleRect = new Rect(0, 0, getWidth(), getHeight());
            if (this.sizeChangeListener != null)
                this.sizeChangeListener.onSizeChanged(visibleRect);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (director != null) {

        }
    }

    @Override
    public void setDirector(AnimationDirector director) {
        this.director = director;
    }


}
