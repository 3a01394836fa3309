package com.solsabex.framework.animation.scheduler;

/**
 * The clock shared by the animation directors: the time of the current frame.
 */
public class FrameScheduler {

    private static FrameScheduler instance;

    public static synchronized FrameScheduler getInstance() {
        if (instance == null) {
            instance = new FrameScheduler();
        }
        return instance;
    }
}
