/*
 * Implements FragmentResultHost by returning itself and by forwarding notifyResult and
 * notifyCancel to the listener given to setResultListener; setArguments is the inherited fragment
 * method. Both notify calls do nothing when no listener has been set.
 */
package com.cyvorio.rc.modules.playnative.base;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

/**
 * 支持结果回调的原生Fragment
 */

public class NativeResultFragment extends BaseFragment<MainNavigationFragment> implements FragmentResultHost {
    private ResultListener resultListener;

    @Override
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    public void notifyResult(Bundle bundle) {
        if (resultListener != null) {
            resultListener.onResult(bundle);
        }
    }

    public void notifyCancel() {
        if (resultListener != null) {
            resultListener.onBack();
        }
    }
}
