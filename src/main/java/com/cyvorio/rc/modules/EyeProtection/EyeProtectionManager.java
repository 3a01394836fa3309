/*
 * Lazily created singleton that builds the eye-protection screens. It creates the rest fragment
 * with no transition animation and an optional slide listener. It also shows the confirmation
 * dialog, wired to caller callbacks. It holds no state besides its own instance.
 */
package com.cyvorio.rc.modules.EyeProtection;

import android.view.View;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;

public class EyeProtectionManager {

    private static EyeProtectionManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized EyeProtectionManager getInstance() {
        if (instance == null) {
            instance = new EyeProtectionManager();
        }
        return instance;
    }

    public EyeProtectionFragment createFragment(BaseFragment parent, HSlidingPaneLayout.PanelSlideListener slideListener) {
        EyeProtectionFragment fragment = EyeProtectionFragment
                .newFragment(parent.getActivity(), EyeProtectionFragment.class);
        fragment.setAnimationType(AnimationType.ANIM_NONE);
        fragment.setPanelSlideListener(slideListener);
        return fragment;
    }

    public EyeProtectionFragment createFragment(BaseFragment parent) {
        // Passes null as the slide listener.
        return createFragment(parent, null);
    }

    //使用dialog
    public void showConfirmDialog(BaseFragment fragment, final View.OnClickListener ok_listener,
                                  View.OnClickListener cancel_listener) {
        final EyeProtectionDialog dialog = (EyeProtectionDialog) BaseDialog.createCenterDialog(
                fragment.getActivity(), EyeProtectionDialog.class, 30);
        // Confirm runs the caller's callback before dismissing, while cancel dismisses first and
        // then calls back; both accept a null callback.
        dialog.setConfirmAction("开启", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok_listener != null) {
                    ok_listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelAction("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel_listener != null) {
                    cancel_listener.onClick(v);
                }
            }
        });
        dialog.show(null);
    }
}
