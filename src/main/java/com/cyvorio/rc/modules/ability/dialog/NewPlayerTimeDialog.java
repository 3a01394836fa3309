/*
 * Shows a new-player remaining-time panel as seven digit boxes: three for hours, two for minutes
 * and two for seconds. onCreateView looks up all the views and wires the know button to dismiss.
 * showTime splits a second count and writes one character per box, switching every digit to the
 * color_f14c3a color when fewer than 24 hours remain. applyTheme swaps the backgrounds and images.
 * Both showTime and applyTheme use views found in onCreateView, so they must run after it.
 */
package com.cyvorio.rc.modules.ability.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;

import java.util.List;

/**
 * 新人时长显示框
 */
public class NewPlayerTimeDialog extends BaseDialog {
    private TextView hourTxt0;
    private TextView hourTxt1;
    private TextView hourTxt2;
    private TextView minTxt0;
    private TextView minTxt1;
    private TextView secTxt0;
    private TextView secTxt1;

    private View contentLayout;
    private View timeContainer;
    private ImageView timeIcon;
    private View knowBtn;
    private ImageView knowBtnBg;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), com.cyvorio.rc.student.pk.R.layout.dialog_ability_new_player_time, null);
        hourTxt0 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.hour_txt_0);
        hourTxt1 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.hour_txt_1);
        hourTxt2 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.hour_txt_2);

        minTxt0 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.min_txt_0);
        minTxt1 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.min_txt_1);

        secTxt0 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.sec_txt_0);
        secTxt1 = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.sec_txt_1);

        contentLayout = view.findViewById(com.cyvorio.rc.student.pk.R.id.content_layout);
        timeContainer = view.findViewById(com.cyvorio.rc.student.pk.R.id.ability_new_player_time_container);
        timeIcon = (ImageView) view.findViewById(com.cyvorio.rc.student.pk.R.id.ability_new_player_time_icon);
        knowBtn = view.findViewById(com.cyvorio.rc.student.pk.R.id.i_konw_btn);
        // A tap on the know button dismisses the dialog through onSafeClick of SafeClickListener.
        knowBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                NewPlayerTimeDialog.this.dismiss();
            }
        });
        knowBtnBg = (ImageView) view.findViewById(com.cyvorio.rc.student.pk.R.id.i_konw_btn_bg);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Puts the color_black_20 background on the root behind the content.
        getRootView().setBackgroundColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_black_20));
    }

    public void showTime(int sec) {
        // Indexes 0, 1 and 2 of the returned list are read as hours, minutes and seconds.
        List<Integer> timeList = TimeFormatUtils.toHourMinuteSecond(sec);
        // Zero padding fixes the widths, e.g. 5 h 7 m 9 s gives "005", "07" and "09", one
        // character per box. Hours above 999 give four or more characters, and the last hour box
        // takes everything from index 2 on, so 1234 shows 1, 2 and 34.
        String hourStr = String.format("%03d", timeList.get(0));
        String minStr = String.format("%02d", timeList.get(1));
        String secStr = String.format("%02d", timeList.get(2));
        hourTxt0.setText(hourStr.substring(0, 1));
        hourTxt1.setText(hourStr.substring(1, 2));
        hourTxt2.setText(hourStr.substring(2, hourStr.length()));
        minTxt0.setText(minStr.substring(0, 1));
        minTxt1.setText(minStr.substring(1, minStr.length()));
        secTxt0.setText(secStr.substring(0, 1));
        secTxt1.setText(secStr.substring(1, secStr.length()));
        // The color is set only when hours are below 24 and is never reset here, so a later call
        // with 24 or more hours keeps the changed color.
        if (timeList.get(0) < 24) {
            int color = getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_f14c3a);
            hourTxt0.setTextColor(color);
            hourTxt1.setTextColor(color);
            hourTxt2.setTextColor(color);

            minTxt0.setTextColor(color);
            minTxt1.setTextColor(color);

            secTxt0.setTextColor(color);
            secTxt1.setTextColor(color);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * Every argument is a resource id: number becomes the background of all seven digit boxes, and
     * btnBg becomes the image behind the know button.
     */
    public void applyTheme(int contentLayout, int timeIcon, int timeBg, int number, int btnBg) {
        this.contentLayout.setBackgroundResource(contentLayout);
        this.timeIcon.setImageResource(timeIcon);
        this.timeContainer.setBackgroundResource(timeBg);
        this.hourTxt0.setBackgroundResource(number);
        this.hourTxt1.setBackgroundResource(number);
        this.hourTxt2.setBackgroundResource(number);
        this.minTxt0.setBackgroundResource(number);
        this.minTxt1.setBackgroundResource(number);
        this.secTxt0.setBackgroundResource(number);
        this.secTxt1.setBackgroundResource(number);
        this.knowBtnBg.setImageResource(btnBg);
    }
}
