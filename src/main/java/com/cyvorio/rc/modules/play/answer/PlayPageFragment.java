/*
 * A full-screen fragment with no title and no swipe-back that forwards data events and exit to an
 * optional PlayListener. onItemAdded goes to onDataLoaded, onItemRemoved to onDataFailed, and
 * onExit to the listener's onExit.
 */
package com.cyvorio.rc.modules.play.answer;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

public class PlayPageFragment extends BaseFragment<MainNavigationFragment> {
    private PlayListener listener;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    protected void onItemAdded(DataResponse data) {
        if (listener != null) {
            listener.onDataLoaded(data);
        }
    }

    protected void onItemRemoved(DataResponse data) {
        if (listener != null) {
            listener.onDataFailed(data);
        }
    }

    /**
     * The listener is told before finish() runs, and the fragment finishes even when no listener
     * is set.
     */
    protected void onExit() {
        if (listener != null) {
            listener.onExit();
        }

        finish();
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public interface PlayListener {
        void onDataLoaded(DataResponse data);
        void onDataFailed(DataResponse data);
        void onExit();
    }
}
