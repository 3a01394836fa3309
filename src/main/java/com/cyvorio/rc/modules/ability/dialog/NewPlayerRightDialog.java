/*
 * Shows the new-player right dialog in one of two states chosen by rightInfo.isExperience. An
 * active experience shows the prize-day count in the title and tip, with an upgrade button.
 * Otherwise the dialog shows the overdue texts with cancel and buy buttons. Views are looked up
 * and wired in onCreateView and filled in onViewCreatedImpl, so setRightInfo has to be called
 * before the view is created. Upgrading calls AccountManager.upgrade, dismisses, and then notifies
 * the UpgradeListener, while buying dismisses and opens AbilityBuyFragment.
 */
package com.cyvorio.rc.modules.ability.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.AbilityHomeInfo;
import com.cyvorio.rc.modules.ability.AbilityBuyFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AccountManager;

public class NewPlayerRightDialog extends BaseDialog implements View.OnClickListener {
    private Button upgradeBtn;
    private ViewGroup btnContainer;
    private TextView titleTxt;
    private TextView tipTxt;
    private View cancelBtn;
    private View buyBtn;
    /**
     * Notified after an upgrade; it may be null, and that is checked before the call.
     */
    private UpgradeListener upgradeListener;
    private AbilityHomeInfo.UserAbilityInfo rightInfo;

    public interface UpgradeListener {
        void onUpgrade();
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), com.cyvorio.rc.student.pk.R.layout.dialog_ability_new_player_right, null);
        upgradeBtn = (Button) view.findViewById(com.cyvorio.rc.student.pk.R.id.btn_crystal_dialog_upgrade);
        btnContainer = (ViewGroup) view.findViewById(com.cyvorio.rc.student.pk.R.id.btn_container);
        titleTxt = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.tv_crystal_dialog_src_1);
        tipTxt = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.tv_crystal_dialog_src_2);
        cancelBtn = (Button) view.findViewById(com.cyvorio.dotread.R.id.btn_cancel);
        buyBtn = (Button) view.findViewById(com.cyvorio.rc.student.pk.R.id.btn_buy);
        upgradeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));
        // rightInfo must already be set here or this line throws. In both states the hidden button
        // group is set INVISIBLE rather than GONE, so it still takes up layout space.
        if (rightInfo.isExperience) {
            // prizeDay fills the format slot of both the title and the tip, e.g. 7 puts 7 into
            // each string.
            titleTxt.setText(String.format(getActivityIn().getString(com.cyvorio.rc.student.pk.R.string.new_player_right_title), rightInfo.prizeDay));
            tipTxt.setText(String.format(getActivityIn().getString(com.cyvorio.rc.student.pk.R.string.ability_new_player_right_tip), rightInfo.prizeDay));
            upgradeBtn.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.INVISIBLE);
        } else {
            titleTxt.setText(getActivityIn().getText(com.cyvorio.rc.student.pk.R.string.new_player_right_title_overdue));
            tipTxt.setText(getActivityIn().getText(com.cyvorio.rc.student.pk.R.string.ability_new_player_right_overdue_tip));
            upgradeBtn.setVisibility(View.INVISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyvorio.rc.student.pk.R.id.btn_crystal_dialog_upgrade:
                // The order is upgrade, then dismiss, then the listener, so the listener runs
                // after the dialog has been asked to close.
                AccountManager.upgrade();
                dismiss();
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade();
                }
                break;
            case com.cyvorio.dotread.R.id.btn_cancel:
                dismiss();
                break;
            case com.cyvorio.rc.student.pk.R.id.btn_buy:
                dismiss();
                // The purchase screen is built by AbilityBuyFragment.newFragment and opened
                // through showFragment after the dialog is dismissed.
                showFragment(AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class));
                break;
        }
    }

    /**
     * Stores the given info for onViewCreatedImpl to read; it must be called before the view is
     * created.
     */
    public void setRightInfo(AbilityHomeInfo.UserAbilityInfo rightInfo) {
        this.rightInfo = rightInfo;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
