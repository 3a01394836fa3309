/*
 * A contract for a fragment that hands back a result: it exposes its BaseFragment, accepts
 * arguments, and reports through ResultListener with either onResult and a Bundle or onBack.
 */
package com.cyvorio.rc.modules.playnative.base;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;

/**
 * 拥有结果返回的Fragment
 */
public interface FragmentResultHost {
    void setResultListener(ResultListener listener);
    BaseFragment getFragment();
    void setArguments(Bundle args);

    public static interface ResultListener {
        void onResult(Bundle data);
        /**
         * 被抛弃的，未执行完毕的
         */
        void onBack();
    }
}
