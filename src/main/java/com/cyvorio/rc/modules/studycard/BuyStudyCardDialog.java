/*
 * Shows a purchase prompt with the user's study-card count and a bonus-card count, and routes
 * taps: the buy button logs an analytics event and opens the payment screen, and the close icon
 * dismisses the dialog. Callers pass both counts through setData before the view is built, because
 * onViewCreatedImpl reads them only once. Later, setStudyCardNum can change the displayed count,
 * but only after the views exist.
 */
package com.cyvorio.rc.modules.studycard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class BuyStudyCardDialog extends BaseDialog {

    private Button buyButton;
    private ImageView closeButton;
    private TextView studyCardNumTv;
    private TextView givingStudyCardNumTv;

    /**
     * These are held as ready-made strings and read only in onViewCreatedImpl, so values set after
     * the view is built reach the screen only through setStudyCardNum.
     */
    private String studyCardNum;
    private String givenStudyCardNum;


    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.study_card_buy_dialog_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        buyButton = (Button) view.findViewById(R.id.btn_buy_study_card);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        studyCardNumTv = (TextView) view.findViewById(R.id.tv_study_card_num);
        givingStudyCardNumTv = (TextView) view.findViewById(R.id.tv_giving_study_card_num);

        studyCardNumTv.setText(studyCardNum);
        // The bonus count is put into a string resource used as a format, so that resource must
        // hold one string placeholder for givenStudyCardNum.
        givingStudyCardNumTv.setText(String.format(getString(R.string.giving_study_card_num), givenStudyCardNum));

        buyButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_buy_study_card:
                    Analytics umengService = (Analytics) getSystemService(
                            "service_umeng");
                    umengService.onEvent("b_homepage_card_popup_pay_click");

                    StudyCardPaymentFragment fragment = BaseFragment.newFragment(getActivity(), StudyCardPaymentFragment.class);
                    Bundle bundle = new Bundle();
                    // The payment screen gets a fixed product id here, while StudyCardDetailDialog
                    // works its id out from the screen it was opened from.
                    bundle.putString("bundel_args_productid", "1");
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    };

    public void setData(String studyCardNum, String givenStudyCardNum) {
        this.studyCardNum = studyCardNum;
        this.givenStudyCardNum = givenStudyCardNum;
    }

    public void setStudyCardNum(String studyCardNum) {
        // Before the view exists, the new count is dropped, not stored, so setData is the way to
        // set a count early.
        if (studyCardNumTv != null) {
            studyCardNumTv.setText(studyCardNum);
        }
    }
}
