/*
 * Drives a surface view's frame loop on whatever looper it is given. Each message 1 locks the
 * holder's canvas, has the view draw a frame and posts the result, then queues the next message 1
 * one frame later.
 */
package com.cyvorio.framework.anim;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Draws a surface renderer's frame on its own thread each frame while message 1 is pending.
 */
public class SurfaceHandler extends Handler {

    private final CSurfaceView view;

    public SurfaceHandler(CSurfaceView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Canvas canvas = view.getHolder().lockCanvas();
        // lockCanvas can return null, for example while the surface is not yet available; that
        // frame is skipped but the loop still goes on.
        if (canvas != null) {
            try {
                view.drawFrame(canvas);
            } finally {
                // In finally, so the canvas is unlocked even when drawFrame throws.
                view.getHolder().unlockCanvasAndPost(canvas);
            }
        }
        sendEmptyMessageDelayed(1, Constants.FRAME_INTERVAL);
    }
}
