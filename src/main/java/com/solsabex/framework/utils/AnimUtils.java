package com.solsabex.framework.utils;

/**
 * Animator listeners under an older name: the same as AnimatorCallbacks.
 */
public class AnimUtils {

    /** The same as AnimatorCallbacks.Callback. */
    public abstract static class AnimListener extends AnimatorCallbacks.Callback {
    }
}
