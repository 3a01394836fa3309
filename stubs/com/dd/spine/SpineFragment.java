// Stand-in for the com.dd.spine renderer library (served by no registry). It renders nothing: its
// view is a plain frame in the page's background colour; it hands the view to the spine's listeners,
// has the spine read its files and reports it loaded.
package com.dd.spine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpineFragment extends Fragment {

    private SpineView spine;
    /** Whether touches reach the skeleton; this stand-in has no touch reactions. */
    private boolean touchEnabled = true;

    public void setSpine(SpineView spine) {
        this.spine = spine;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (spine == null) {
            return view;
        }
        spine.init();
        view.setBackgroundColor(spine.getBackgroundColor());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (spine == null) {
            return;
        }
        if (spine.getSpineViewListener() != null) {
            spine.getSpineViewListener().onSpineView(view);
        }
        spine.load();
        if (spine.getSpineLoadListener() != null) {
            spine.getSpineLoadListener().onLoaded(view);
        }
    }
}
