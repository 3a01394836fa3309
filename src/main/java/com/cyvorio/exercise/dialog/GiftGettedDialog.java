/*
 * Shows a reward dialog with a title, a subtitle and up to three gift slots. Each slot has a
 * count, a name, a background and a visibility. Callers store every value through the setters
 * first, and onViewCreatedImpl looks up the views and copies the stored values onto them in one
 * pass. Values set after the view exists are therefore not shown. The confirm button passes clicks
 * to an optional listener and does not dismiss the dialog itself.
 */
package com.cyvorio.exercise.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class GiftGettedDialog extends BaseDialog {
    private TextView titleView;
    private TextView subTitleView;
    private Button confirmButton;

    private TextView giftOneNumView;
    private TextView giftTwoNumView;
    private TextView giftThreeNumView;

    private TextView giftOneNameView;
    private TextView giftTwoNameView;
    private TextView giftThreeNameView;

    private View giftOneLayout;
    private View giftTwoLayout;
    private View giftThreeLayout;

    private View giftOneBgView;
    private View giftTwoBgView;
    private View giftThreeBgView;

    private String title;
    private String subTitle;

    private String giftOneNum;
    private String giftTwoNum;
    private String giftThreeNum;

    private String giftOneName;
    private String giftTwoName;
    private String giftThreeName;

    /**
     * These go straight to View.setVisibility, so they are View.VISIBLE, INVISIBLE or GONE. Left
     * unset they stay 0, which equals View.VISIBLE, so all three slots show by default.
     */
    private int giftOneVisibility;
    private int giftTwoVisibility;
    private int giftThreeVisibility;

    /**
     * These are drawable resource ids for the slot backgrounds. An unset id stays 0, and
     * setBackgroundResource(0) clears the background rather than failing.
     */
    private int giftOneBgRes;
    private int giftTwoBgRes;
    private int giftThreeBgRes;

    /**
     * This is read at click time, so replacing it after the dialog is shown still takes effect,
     * unlike the display fields.
     */
    View.OnClickListener confirmListener;

    @Override
    public View createContentView() {
        return View.inflate(getActivityIn(), R.layout.exercise_gift_getted_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        titleView = (TextView) contentView.findViewById(R.id.top_title);
        subTitleView = (TextView) contentView.findViewById(R.id.sub_title);

        giftOneNumView = (TextView) contentView.findViewById(R.id.tv_gift_1_num);
        giftTwoNumView = (TextView)contentView.findViewById(R.id.tv_gift_2_num);
        giftThreeNumView = (TextView)contentView.findViewById(R.id.tv_gift_3_num);

        giftOneNameView = (TextView) contentView.findViewById(R.id.tv_gift_1_name);
        giftTwoNameView = (TextView) contentView.findViewById(R.id.tv_gift_2_name);
        giftThreeNameView = (TextView) contentView.findViewById(R.id.tv_gift_3_name);

        giftOneLayout = contentView.findViewById(R.id.ll_gift_1);
        giftTwoLayout = contentView.findViewById(R.id.ll_gift_2);
        giftThreeLayout = contentView.findViewById(R.id.ll_gift_3);

        giftOneBgView = contentView.findViewById(R.id.rl_gift_bg_1);
        giftTwoBgView = contentView.findViewById(R.id.rl_gift_bg_2);
        giftThreeBgView = contentView.findViewById(R.id.rl_gift_bg_3);

        confirmButton = (Button) contentView.findViewById(R.id.btn_single);
        // The wrapper checks the listener on every click, so a null listener makes the button do
        // nothing instead of throwing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });

        // These steps run only during view creation, and each field must have been captured by a
        // setter beforehand.
        giftOneBgView.setBackgroundResource(giftOneBgRes);
        giftTwoBgView.setBackgroundResource(giftTwoBgRes);
        giftThreeBgView.setBackgroundResource(giftThreeBgRes);

        titleView.setText(title);
        subTitleView.setText(subTitle);
        giftOneNumView.setText(giftOneNum);
        giftTwoNumView.setText(giftTwoNum);
        giftThreeNumView.setText(giftThreeNum);

        giftOneNameView.setText(giftOneName);
        giftTwoNameView.setText(giftTwoName);
        giftThreeNameView.setText(giftThreeName);

        giftOneLayout.setVisibility(giftOneVisibility);
        giftTwoLayout.setVisibility(giftTwoVisibility);
        giftThreeLayout.setVisibility(giftThreeVisibility);
    }

    /**
     * Arguments map in order to slots one, two and three. Each is shown as given, so a null leaves
     * that count blank.
     */
    public void setGiftNumbers(String giftOneNum, String giftTwoNum, String giftThreeNum) {
        this.giftOneNum = giftOneNum;
        this.giftTwoNum = giftTwoNum;
        this.giftThreeNum = giftThreeNum;
    }

    public void setGiftNames(String giftOneName, String giftTwoName, String giftThreeName) {
        this.giftOneName = giftOneName;
        this.giftTwoName = giftTwoName;
        this.giftThreeName = giftThreeName;
    }

    /**
     * Like the other setters, this only stores the values. For example, (VISIBLE, GONE, GONE)
     * leaves just the first slot on screen once the view is built.
     */
    public void setGiftVisibilities(int showGiftOne, int showGiftTwo, int showGiftThree) {
        this.giftOneVisibility = showGiftOne;
        this.giftTwoVisibility = showGiftTwo;
        this.giftThreeVisibility = showGiftThree;

    }

    public void setGiftBackgrounds(int giftOneBgRes, int giftTwoBgRes, int giftThreeBgRes) {
        this.giftOneBgRes = giftOneBgRes;
        this.giftTwoBgRes = giftTwoBgRes;
        this.giftThreeBgRes = giftThreeBgRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
