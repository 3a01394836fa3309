package com.cyvorio.rc.commons.dialog;

import com.cyvorio.framework.app.widget.LoadingView;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.ViewProvider;
import com.cyvorio.rc.commons.widgets.ProgressLoadingView;
import com.cyvorio.rc.commons.widgets.RcTitleBar;

/**
 * The app's maker of the title bar, loading and empty views of its pages; its loading view can
 * show a download's progress.
 */
public class ViewFactory extends ViewProvider {

    @Override
    public TitleBar createTitleBar(BaseFragment<?> fragment) {
        return new RcTitleBar(fragment.getActivity());
    }

    @Override
    public LoadingView createLoadingView(BaseFragment<?> fragment) {
        return new ProgressLoadingView(fragment.getActivity());
    }
}
