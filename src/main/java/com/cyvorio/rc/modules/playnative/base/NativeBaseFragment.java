/*
 * A base fragment with no enter or exit animation that reports to an optional
 * FragmentResultCallback, and each report carries the fragment's own arguments. Subclasses call
 * notifySuccess or notifyFailure with a response, or call completeWithArgs to report and then
 * close.
 */
package com.cyvorio.rc.modules.playnative.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

/**
 * 没有动画，支持回调的Fragment
 */

public class NativeBaseFragment extends BaseFragment<MainNavigationFragment> {
    private FragmentResultCallback callback;

    protected void notifySuccess(DataResponse result) {
        if (callback != null) {
            callback.onSuccess(getArguments(), result);
        }
    }

    protected void notifyFailure(DataResponse result) {
        if (callback != null) {
            callback.onFailure(getArguments(), result);
        }
    }

    protected void completeWithArgs() {
        if (callback != null) {
            callback.onFinish(getArguments());
        }
        // finish runs even when no callback is set.
        finish();
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    /**
     * Returns true for every key code, not only the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁用返回键
        return true;
    }

    public static interface FragmentResultCallback {
        void onFinish(Bundle data);

        void onSuccess(Bundle data, DataResponse result);

        void onFailure(Bundle data, DataResponse result);
    }

    public void setCallback(FragmentResultCallback callback) {
        this.callback = callback;
    }

}
