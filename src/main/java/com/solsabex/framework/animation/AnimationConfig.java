package com.solsabex.framework.animation;

/**
 * Animation global config.
 */
public class AnimationConfig {

    /** If we need draw the fps label */
    public static boolean showFps = true;
    /** Default frame interval used by director */
    public static int defaultFrameInterval = 50;

}
