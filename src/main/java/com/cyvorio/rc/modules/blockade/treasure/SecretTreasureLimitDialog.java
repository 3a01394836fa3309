/*
 * Dialog with three buttons. Close dismisses it. The unlock button records an event, runs the
 * listener set through setDeblockListener and then dismisses. The VIP button records an event and
 * opens VipCenterFragment while the dialog stays open.
 */
package com.cyvorio.rc.modules.blockade.treasure;

import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

public class SecretTreasureLimitDialog extends BaseDialog{
    private View.OnClickListener deblockListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.close_dialog_btn:
                    dismiss();
                    break;
                case R.id.deblock_treasure_btn:
                    AnalyticsUtils.trackEventName("b_pk_mission_result_vipbox_giveup");
                    if(deblockListener != null){
                        // A null View is passed, so the listener must not rely on its argument.
                        deblockListener.onClick(null);
                    }
                    dismiss();
                    break;
                case R.id.go_vip_center:
                    AnalyticsUtils.trackEventName("b_pk_mission_result_vipbox_govip");
                    VipCenterFragment vipCenterFragment = BaseFragment.newFragment(getActivity(), VipCenterFragment.class);
                    showFragment(vipCenterFragment);
                    break;
            }
        }
    };

    @Override
    public View onCreateView() {
        FrameLayout frameLayout = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_secret_treasure_count_limit, null);
        frameLayout.findViewById(R.id.close_dialog_btn).setOnClickListener(clickListener);
        frameLayout.findViewById(R.id.deblock_treasure_btn).setOnClickListener(clickListener);
        frameLayout.findViewById(R.id.go_vip_center).setOnClickListener(clickListener);
        return frameLayout;
    }

    /**
     * May be left unset or set to null; the unlock button then only records the event and
     * dismisses.
     */
    public void setDeblockListener(View.OnClickListener deblockListener) {
        this.deblockListener = deblockListener;
    }
}
