/*
 * Information dialog whose only control, the close button, plays the click sound and dismisses it.
 */
package com.cyvorio.rc.modules.ability;

import android.view.View;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class AbilityCardLevelDialog extends BaseDialog implements View.OnClickListener{

    @Override
    public View onCreateView() {

        View view = View.inflate(getActivityIn(), R.layout.dialog_ability_cardlevel, null);

        view.findViewById(com.cyvorio.dotread.R.id.btn_close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case com.cyvorio.dotread.R.id.btn_close:
            	AppUtils.playClickSound();
                dismiss();
                break;
        }
    }
}
