/*
 * Dialog with a close area and an OK button. Close only dismisses, while OK opens
 * SasVipCenterFragment and then dismisses. The two view fields get no assignment in this class;
 * their AttachViewId annotations tie them to the layout ids they are read through in
 * onViewCreatedImpl.
 */
package com.cyvorio.rc.modules.sas.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.sas.SasVipCenterFragment;
import com.cyvorio.rc.student.pk.R;

public class SuperVipDialog extends BaseDialog {

    @AttachViewId(R.id.fl_close_dialog)
    private FrameLayout closeLayout;

    @AttachViewId(R.id.btn_ok)
    private TextView okButton;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_sas_supervip, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        closeLayout.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }

    /**
     * Builds the VIP centre fragment with newFragment and shows it. The OK handler calls this
     * before dismiss.
     */
    private void openSuperVip() {
        SasVipCenterFragment sasVipCenterFragment = BaseFragment.newFragment(getActivity(), SasVipCenterFragment.class);
        showFragment(sasVipCenterFragment);
    }

    /**
     * One listener serves both views and branches on the clicked view's id. Any other id is
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_close_dialog:
                    dismiss();
                    break;
                case R.id.btn_ok:
                    openSuperVip();
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
