/*
 * Generic base for play screens. Once the view exists, it takes the homework from arguments as Q,
 * builds a DualCountdown when a subclass reports hasKeyboard, and then hands the homework to
 * onDataReady. dispatchResult passes a result of type R to the callback set by setCallback, and
 * finishCallback reports onFail; both do nothing without a callback. The countdown is stopped when
 * the fragment is destroyed.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.answer.DualCountdown;

public abstract class PlayFragment<Q, R> extends BaseFragment<MainNavigationFragment> implements DataCallback<Q, R> {

    public Q homeworkInfo;
    private DualCountdown countdown;
    private PlaySceneFragment.ResultCallback<R> callback;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The cast is unchecked, so a value of another type fails only where it is used as a
        // concrete type. A missing argument gives a null homeworkInfo, which onDataReady receives
        // as is.
        homeworkInfo = (Q) getArguments().getSerializable("bundle_args_homework_info");
        if (hasKeyboard()) {
            countdown = new DualCountdown(createKeyboardConfig(), createKeyboardOptions());
        }
        onDataReady(homeworkInfo);
    }

    public void setKeyboardEnabled(boolean enabled) {

    }

    /**
     * Subclass hooks; with these defaults no countdown is built, and both callbacks passed to it
     * would be null.
     */
    public boolean hasKeyboard() {
        return false;
    }

    public DualCountdown.SimpleTimerCallback createKeyboardConfig() {
        return null;
    }

    public DualCountdown.SimpleTimerCallback createKeyboardOptions() {
        return null;
    }

    /**
     * Null unless hasKeyboard returned true when the view was created.
     */
    public DualCountdown getKeyboard() {
        return countdown;
    }

    public void dispatchResult(R result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (countdown != null) {
            countdown.stop();
        }
    }

    public void finishCallback() {
        if (callback != null) {
            callback.onFail();
        }
    }

    public void setCallback(PlaySceneFragment.ResultCallback<R> callback) {
        this.callback = callback;
    }
}
