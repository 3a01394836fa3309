package com.cyvorio.rc.commons.dialog;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;

/**
 * The helper that the shared dialogs get for the page they are shown on; the app's own helper
 * extends it.
 */
public class ContentFragment extends FragmentHost {

    /** Told when a question opened from a page is done. */
    public interface Callback2 {
    }

    /** Told when a play opened from a map is done. */
    public interface PlayCallback {
    }

    public ContentFragment(BaseFragment<?> fragment) {
        super(fragment);
    }
}
