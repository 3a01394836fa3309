package com.solsabex.framework.utils;

/**
 * Animator listeners under an older name: the same as AnimatorCallbacks.
 */
public class AnimatorUtils {

    /** The same as AnimatorCallbacks.Callback. */
    public abstract static class AnimatorCallback extends AnimatorCallbacks.Callback {
    }
}
