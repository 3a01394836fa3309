/*
 * Callback interface passing a typed result together with the receiving fragment.
 */
package com.cyvorio.rc.modules.callback;

import com.solsabex.framework.app.fragment.UIFragment;

/**
 * 向 Fragment 回传结果的回调
 */
public interface Callback2<T> {
    public void onResult(UIFragment fragment, T result);
}
