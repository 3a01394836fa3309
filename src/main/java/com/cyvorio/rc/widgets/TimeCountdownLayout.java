/*
 * Shows a count of seconds as four separate digits: minutes tens, minutes units, seconds tens and
 * seconds units, in text views inflated from a layout. setCountDownTime stores the value and
 * redraws it. updateDisplay redraws any value without storing it, and splitTime does the digit
 * split.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.student.pk.R;

public class TimeCountdownLayout extends LinearLayout {

    private TextView minuteTens;
    private TextView minuteUnits;
    private TextView secondTens;
    private TextView secondUnits;

    private long countDownTime;

    public TimeCountdownLayout(Context context) {
        super(context);
        initViews();
    }

    public TimeCountdownLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setCountDownTime(long paramsValue) {
        countDownTime = paramsValue;
        updateDisplay(countDownTime);
    }

    private void initViews() {
        // Inflated without a parent and then added as the only child, so the inflated root's
        // layout params are not applied.
        View container = inflate(getContext(), R.layout.countdown_counter, null);
        minuteTens = (TextView) container.findViewById(R.id.minute_s);
        minuteUnits = (TextView) container.findViewById(R.id.minute_g);
        secondTens = (TextView) container.findViewById(R.id.second_s);
        secondUnits = (TextView) container.findViewById(R.id.second_g);
        addView(container);
        // Shows all zeros at first, because countDownTime is still 0.
        updateDisplay(countDownTime);
    }

    private int[] splitTime(long time) {
        // Hours are taken off but never displayed, so minutes stay within 0–59. Example: 754 → 12
        // min 34 s → {1, 2, 3, 4}; 3725 → 1 h 2 min 5 s → {0, 2, 0, 5}.
        int hour = (int) (time / 3600);
        int minute = (int) ((time - hour * 3600) / 60);
        int second = (int) (time - hour * 3600 - minute * 60);
        int minuteTens, secondTens;
        // A two-digit value is split through its decimal string: the first character is the tens
        // digit and the rest is the units.
        if (("" + minute).length() == 1) {
            minuteTens = 0;
        } else {
            minuteTens = Integer.valueOf(("" + minute).substring(0, 1));
            minute = Integer.valueOf(("" + minute).substring(1));
        }

        if (("" + second).length() == 1) {
            secondTens = 0;
        } else {
            secondTens = Integer.valueOf(("" + second).substring(0, 1));
            second = Integer.valueOf(("" + second).substring(1));
        }
        return new int[]{minuteTens, minute, secondTens, second};
    }

    public void updateDisplay(long time) {
        int[] units = splitTime(time);
        minuteTens.setText("" + units[0]);
        minuteUnits.setText("" + units[1]);
        secondTens.setText("" + units[2]);
        secondUnits.setText("" + units[3]);
    }
}
