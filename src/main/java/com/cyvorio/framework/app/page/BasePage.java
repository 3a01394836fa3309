package com.cyvorio.framework.app.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * A page that NavigativeActivity shows as its main page or stacks as a sub page.
 */
public class BasePage extends Fragment {

    /** The enter and exit animation resources of the page; 0 for none. */
    public int getEnterAnim() {
        return 0;
    }

    public int getExitAnim() {
        return 0;
    }

    /** What the page was opened with; two opens with equal params text are the same page. */
    public Bundle getPageParams() {
        return getArguments();
    }

    /** Shows or hides the page's view. */
    public void setPageVisible(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** Returns true when the page used the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
