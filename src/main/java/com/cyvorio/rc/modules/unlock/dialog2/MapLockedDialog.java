package com.cyvorio.rc.modules.unlock.dialog2;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.payment.SingleMapPaymentFragment;

/**
 * A level that opens only after the one before it; the dialog offers the whole map for sale on
 * the map payment page, at the map named by jumpPosition.
 */
public class MapLockedDialog extends MessageDialog {

    public String jumpPosition;

    @Override
    public View onCreateView() {
        setTitle("关卡未解锁");
        setDesc("完成上一关才能开启这一关，也可以直接解锁整张地图");
        setCancelButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOkButton("解锁地图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("jump_position", jumpPosition);
                SingleMapPaymentFragment fragment = BaseFragment.newFragment(getActivity(), SingleMapPaymentFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
                dismiss();
            }
        });
        return super.onCreateView();
    }
}
