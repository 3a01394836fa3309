package com.cyvorio.rc.modules.living;

import com.solsabex.framework.app.fragment.BaseFragment;

/**
 * Announces a lesson's new rewards: their dialogs then open one by one, so the alert itself is the
 * reward chime.
 */
public class LivingAlertHelper {

    public static void showAlert(BaseFragment<?> fragment) {
        fragment.getUIFragmentHelper().playMusic("music/coins_collect_01.mp3", false);
    }
}
