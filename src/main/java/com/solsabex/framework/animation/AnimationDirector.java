/*
 * Drives an animated scene from a background handler thread: start() posts a tick message that,
 * while not paused, calls the current scene's layout() and reposts itself every getFrameInterval()
 * milliseconds, while the attached AnimationView runs its own redraw loop. Scenes live on a stack;
 * pushScene pauses the previous top and makes the new one current. Touch events and size changes
 * from the view are forwarded to that scene. setView must be called before drawing, touch and
 * resize can reach the director, and destroy() ends the tick thread.
 */
package com.solsabex.framework.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.animation.scheduler.FrameScheduler;

import java.util.Stack;

/**
 * Disply sprite group depend on current scene.
 *
 */
public class AnimationDirector implements View.OnTouchListener, AnimationView.SizeChangeListener {

    /**
     * Drawing area, copied into by setBounds; canDraw needs it to have positive width and height.
     */
    private Rect bounds = new Rect();
    protected AnimationView view = null;
    private Context context;
    /**
     * Starts true so no tick runs before start(); volatile because it is read on the tick thread
     * and written by whichever thread calls start or pause.
     */
    private volatile boolean paused = true;
    private Handler handler;
    /**
     * Zero or negative means AnimationConfig.defaultFrameInterval is used; see getFrameInterval.
     */
    private int frameInterval;
    private FpsSpriteGroup currentScene;
    private Stack<FpsSpriteGroup> sceneStack;
    private FrameScheduler scheduler;

    private int designWidth = 320;
    /** The bitmaps the director's scenes keep, by name, up to 64 of them. */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(64);

    public AnimationDirector(Context context) {
        this.context = context;
        this.sceneStack = new Stack<FpsSpriteGroup>();
        this.scheduler = FrameScheduler.getInstance();
        // Ticks run on this dedicated thread rather than the UI thread, so scene layout and update
        // happen off the main looper.
        HandlerThread thread = new HandlerThread("io_framework_handler_anim");
        thread.start();
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTick(msg);
            }
        };
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public Context getContext() {
        return context;
    }

    public void setView(AnimationView view) {
        this.view = view;
        if (this.view != null) {
            this.view.setDirector(this);
            this.view.setSizeChangeListener(this);
            this.view.setOnTouchListener(this);
        }
    }

    public void start() {
        paused = false;
        // Removing pending ticks first keeps repeated start() calls from running two tick chains
        // at once.
        handler.removeMessages(1);
        handler.obtainMessage(1).sendToTarget();
        if (view != null)
            view.start();
    }

    public void pause() {
        paused = true;
        handler.removeMessages(1);
        if (view != null)
            view.stop();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Stops the director, detaches the view and destroys all scenes.
     */
    public void destroy() {
        pause();
        // Quitting the looper ends the tick thread; messages sent to the handler afterward are not
        // delivered.
        handler.getLooper().quit();
        view = null;
        if (sceneStack != null && !sceneStack.isEmpty()) {
            // Each stacked scene, the current one included, gets onPause then onDestroy, in push
            // order.
            for (int i = 0; i < sceneStack.size(); i++) {
                FpsSpriteGroup scene = sceneStack.get(i);
                scene.onPause();
                scene.onDestroy();
            }
            sceneStack.clear();
        }
        currentScene = null;
        paused = true;
    }

    public synchronized void pushScene(FpsSpriteGroup scene) {
        if (scene == null)
            return;
        // The outgoing scene is only paused; it stays on the stack until destroy().
        if (currentScene != null) {
            currentScene.onPause();
        }
        currentScene = scene;
        sceneStack.push(currentScene);
        // onInit runs on every push, immediately followed by onResume.
        currentScene.onInit();
        currentScene.onResume();
    }

    public synchronized void pauseScene() {
        if (currentScene != null) {
            currentScene.onPause();
        }
    }

    public synchronized void resumeScene() {
        // Does nothing while the director is paused, so a scene is not resumed before start().
        if (isPaused() || currentScene == null)
            return;
        currentScene.onResume();
    }

    public FpsSpriteGroup getCurrentScene() {
        return currentScene;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect rect) {
        // Copies the rect's values, so later changes to the caller's rect do not move the bounds.
        bounds.set(rect);
        if (currentScene != null) {
            currentScene.onLayout(view, bounds);
        }
    }

    /**
     * @return boolean If the director is in a state that could draw.
     */
    public boolean canDraw() {
        // Both the tick path in FpsSpriteGroup and the redraw loop in CGLView check this, so a
        // hidden view, zero-sized bounds or no scene halts both updating and invalidating.
        return bounds != null
                && bounds.width() > 0
                && bounds.height() > 0
                && view != null
                && getCurrentScene() != null
                && view.isShown();
    }

    @Override
    public void onSizeChanged(Rect clientRect) {
        // Relayout with the new rect, then restart ticking only if a scene exists; a resize
        // therefore also starts a director that had been paused, as long as it has a scene.
        setBounds(clientRect);
        pause();
        if (getCurrentScene() != null) {
            start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FpsSpriteGroup sc = getCurrentScene();
        if (sc != null) {
            sc.dispatchTouchEvent(event);
        }
        // Always consumes the event, even with no scene, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    private void handleTick(Message msg) {
        switch (msg.what) {
            case 1:
                // A paused director drops the tick without reposting, which ends the loop until
                // start().
                if (paused)
                    break;
                FpsSpriteGroup scene = getCurrentScene();
                if (scene != null) {
                    scene.layout();
                }
                // Clearing queued ticks before posting the next keeps a single pending tick.
                handler.removeMessages(1);
                Message nextTick = handler.obtainMessage(1);
                handler.sendMessageDelayed(nextTick, getFrameInterval());

                break;
            default:
                break;
        }
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    /**
     * For example frameInterval 0 gives AnimationConfig.defaultFrameInterval (50 as declared),
     * while 16 gives 16.
     */
    public int getFrameInterval() {
        final int defaultInterval = AnimationConfig.defaultFrameInterval;
        return this.frameInterval > 0 ? this.frameInterval : defaultInterval;
    }

    public FrameScheduler getScheduler() {
        return scheduler;
    }
}
