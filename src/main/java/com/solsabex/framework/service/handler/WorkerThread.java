/*
 * Runs posted tasks one at a time on a dedicated HandlerThread started in the constructor,
 * immediate tasks in posting order and delayed ones by due time. stop quits the thread's Looper,
 * after which the Handler no longer delivers posted tasks.
 */
package com.solsabex.framework.service.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A task queue backed by a {@link HandlerThread}
 *
 */
public class WorkerThread implements TaskQueue {

    private Handler handler;
    
    public WorkerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        // getLooper returns null for a thread that was never started, so start must come first.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                WorkerThread.this.dispatchMessage(msg);
            }
        };
    }

    @Override
    public void post(Runnable task) {
        if (null != handler) {
            handler.post(task);
        }
    }

    @Override
    public void postDelayed(Runnable task, long delayedMills) {
        if (null != handler) {
            handler.postDelayed(task, delayedMills);
        }
    }
    
    private void dispatchMessage(Message msg) {
        // no messages are handled
    }
    

    @Override
    public void stop() {
        if (null != handler) {
            // quit drops all pending messages, including delayed tasks not yet due.
            handler.getLooper().quit();
        }
    }

}
