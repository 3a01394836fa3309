package com.cyvorio.rc.commons.dialog;

import com.solsabex.framework.app.fragment.ViewProvider;

/**
 * The app's maker of the title bar, loading and empty views of its pages.
 */
public class ViewFactory extends ViewProvider {
}
