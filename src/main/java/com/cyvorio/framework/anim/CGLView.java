/*
 * Draws the scene that SceneManager reports as current onto an ordinary View in each onDraw, with
 * bitmap filtering turned on for the whole canvas. Construction creates a RenderHandler bound to
 * the main looper, and a size change is passed to the size listener, when one is set, as a bounds
 * Rect.
 */
package com.cyvorio.framework.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class CGLView extends View implements Renderer {

    int renderMode = Constants.RENDER_MODE_DEFAULT;
    private Handler handler;
    private Renderer.SizeListener sizeListener;

    private PaintFlagsDrawFilter drawFilter;

    public CGLView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CGLView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        handler = new RenderHandler(this, Looper.getMainLooper());
        // Clears no paint flags and sets FILTER_BITMAP_FLAG, so every bitmap drawn through this
        // canvas is smoothed when it is scaled.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any Throwable from the scene is caught and dropped, so a failing draw ends this frame
        // instead of escaping from onDraw.
        try {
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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect view = new Rect(0, 0, getWidth(), getHeight());
        if (sizeListener != null) {
            sizeListener.onSizeChanged(view);
        }
    }
}
