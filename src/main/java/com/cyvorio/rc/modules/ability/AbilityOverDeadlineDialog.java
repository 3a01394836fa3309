/*
 * Offers an upgrade. The upgrade button plays the click sound, opens AbilityBuyFragment and closes
 * the dialog, while the close button plays the sound and only closes it. One listener handles both
 * buttons and dispatches on the clicked view's id.
 */
package com.cyvorio.rc.modules.ability;

import android.view.View;
import android.widget.Button;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;

public class AbilityOverDeadlineDialog extends BaseDialog implements View.OnClickListener {


    private Button upgradeButton;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_ability_over_deadline,
                null);

        upgradeButton = (Button) view.findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(this);

        // The close button's id comes from the com.cyvorio.dotread R class, and onClick matches it
        // against that same class.
        view.findViewById(com.cyvorio.dotread.R.id.btn_close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade:
                AccountManager.playClickSound();
                // getActivity() is read to build the fragment before dismiss() runs.
                showFragment(AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class));
                dismiss();
                break;
            case com.cyvorio.dotread.R.id.btn_close:
                AccountManager.playClickSound();
                dismiss();
                break;
            default:
                break;
        }
    }
}
