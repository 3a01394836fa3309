package com.cyvorio.rc.modules.unlock.dialog;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.studycard.StudyCardPayFragment;

/**
 * Offers the analysis of a gmc level for sale: the confirm button opens the study card payment
 * page of the caller's level tag, which reports a purchase to the study card callback.
 */
public class BuyParserTipsDialog extends MessageDialog {

    /**
     * The level tag of the gmc grade, as StudyCardPayFragment reads it from "level".
     */
    public String level;

    private StudyCardPayFragment.OnPurchaseListener studyCardCallback;

    public void setStudyCardCallback(StudyCardPayFragment.OnPurchaseListener callback) {
        this.studyCardCallback = callback;
    }

    @Override
    public View onCreateView() {
        setTitle("购买解析");
        setDesc("开通解析后可以查看本关每道题的详细解析");
        setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOkButton("去开通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayment();
                dismiss();
            }
        });
        return super.onCreateView();
    }

    private void openPayment() {
        Bundle args = new Bundle();
        args.putString("level", level);
        StudyCardPayFragment fragment = BaseFragment.newFragment(getActivity(), StudyCardPayFragment.class);
        fragment.setArguments(args);
        fragment.setPurchaseListener(studyCardCallback);
        showFragment(fragment);
    }
}
