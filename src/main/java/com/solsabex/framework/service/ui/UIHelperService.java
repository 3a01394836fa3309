package com.solsabex.framework.service.ui;

import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.app.fragment.UIFragment;

/**
 * The service ("ui_helper_svs") that makes each fragment's helper; the app registers it.
 */
public interface UIHelperService {

    <T extends FragmentHost> T createUIHelper(UIFragment fragment);
}
