/*
 * Dialog about crystals whose text and action button depend on a state passed in through setState.
 * In state 0 the button opens the ability purchase page, and in the other states it only closes
 * the dialog.
 */
package com.cyvorio.rc.modules.ability;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class CrystalDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Read by onClick. Only 0 opens the purchase page; any other value makes the button just
     * dismiss.
     */
    private int crystalState;
    private TextView tipText;
    private Button actionButton;

    @Override
    public View onCreateView() {

        View view = View.inflate(getActivityIn(), R.layout.dialog_ability_crystal, null);

        tipText = (TextView) view.findViewById(R.id.tv_crystal_dialog_src_2);
        actionButton = (Button) view.findViewById(R.id.btn_crystal_dialog_upgrade);
        actionButton.setOnClickListener(this);

        view.findViewById(com.cyvorio.dotread.R.id.btn_close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The root view gets a dark translucent backdrop after the base class has set up the view.
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case com.cyvorio.dotread.R.id.btn_close:
            	AppUtils.playClickSound();
                dismiss();
                break;

            case R.id.btn_crystal_dialog_upgrade:
                AppUtils.playClickSound();
                if(crystalState == 0){
                    AnalyticsUtils.trackEventName("b_magic_crystal_purchase");
                    // The purchase page is opened before dismiss runs, so the new fragment starts
                    // while this dialog is still attached.
                    showFragment(AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class));
                }
                dismiss();
                break;
        }
    }

    /**
     * This must be called after onCreateView, because it writes into views that method looks up.
     * Values other than 0 and 1 leave the layout's own text in place.
     */
    public void setState(int state) {
        crystalState = state;
        switch (crystalState){
            case 0:
                tipText.setText("升级魔法学院获更多水晶");
                actionButton.setText("升级魔法学院");
                break;

            case 1:
                tipText.setText("没有水晶啦，明天休息休息再来吧");
                actionButton.setText("知道了");
                break;
        }
    }
}
