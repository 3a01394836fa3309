package com.solsabex.framework.utils;

/**
 * Animator listeners under an older name: the same as AnimatorCallbacks.
 */
public class AnimationHelper {

    /** The same as AnimatorCallbacks.Callback. */
    public abstract static class SimpleAnimatorListener extends AnimatorCallbacks.Callback {
    }
}
