/*
 * Dialog shown after an ability VIP purchase succeeds. Its close and confirm buttons behave alike:
 * each plays the click sound and dismisses it.
 */
package com.cyvorio.rc.modules.ability;

import android.view.View;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class AbilityBuySuccessDialog extends BaseDialog implements View.OnClickListener{

    @Override
    public View onCreateView() {

        View dialogView = View.inflate(getActivityIn(), R.layout.dialog_ability_buyvip_success, null);

        dialogView.findViewById(com.cyvorio.dotread.R.id.btn_close).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        return dialogView;
    }

    @Override
    public void onClick(View v) {

        // The two cases share one body, so the buttons differ only in their id, and the close id
        // comes from another module's R class.
        switch (v.getId()){
            case com.cyvorio.dotread.R.id.btn_close:
            case R.id.btn_confirm:
            	getUIFragmentHelper().playAudio("music/ability/ability_click.wav", false);
                dismiss();
                break;

            default:
                break;
        }
    }
}
