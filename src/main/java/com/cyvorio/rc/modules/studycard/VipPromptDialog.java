/*
 * Shows a VIP prompt with an icon, a title, a subtitle and one button; the button opens the VIP
 * center and then dismisses the dialog. The content comes from setContent, which writes straight
 * into the views, so it can be called only after onCreateView has run.
 */
package com.cyvorio.rc.modules.studycard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.student.pk.R;

public class VipPromptDialog extends BaseDialog {
    private ImageView iconView;
    private TextView titleTv;
    private TextView subTitleTv;
    private Button confirmButton;


    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.study_card_buy_vip_dialog, null);
        confirmButton = (Button) view.findViewById(R.id.btn_ok);
        iconView = (ImageView) view.findViewById(com.rjsz.booksdk.R.id.icon);
        titleTv = (TextView) view.findViewById(com.airbnb.lottie.R.id.title);
        subTitleTv = (TextView) view.findViewById(R.id.sub_title);
        confirmButton.setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    // This handler uses getActivity to create the fragment, where onCreateView
                    // inflates the layout with getActivityIn.
                    VipCenterFragment fragment = BaseFragment.newFragment(getActivity(), VipCenterFragment.class);
                    showFragment(fragment);
                    dismiss();
                    break;
            }
        }
    };

    /**
     * A null or empty title or subtitle hides that view instead of showing blank text, and btnStr
     * is applied as given. Nothing here makes a hidden view visible again, so a later call with
     * text sets the text on a view that stays hidden.
     */
    public void setContent(int iconRes, String titleStr, String subTitle, String btnStr) {
        iconView.setImageResource(iconRes);
        if (TextUtils.isEmpty(titleStr))
            titleTv.setVisibility(View.GONE);
        else
            titleTv.setText(titleStr);

        if (TextUtils.isEmpty(subTitle))
            subTitleTv.setVisibility(View.GONE);
        else
            subTitleTv.setText(subTitle);

        confirmButton.setText(btnStr);

    }
}
