/*
 * Keeps a view redrawing at a steady rate: each message 1 invalidates the view and queues the next
 * message 1 one frame later, so the loop runs until someone removes that message. Other message
 * codes are ignored.
 */
package com.cyvorio.framework.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Redraws a view renderer each frame while message 1 is pending.
 */
public class RenderHandler extends Handler {

    private final View view;

    public RenderHandler(View view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            view.invalidate();
            // Reposting is what keeps the loop going; with a 33 ms FRAME_INTERVAL that is about 30
            // redraws a second.
            sendEmptyMessageDelayed(1, Constants.FRAME_INTERVAL);
        }
    }
}
