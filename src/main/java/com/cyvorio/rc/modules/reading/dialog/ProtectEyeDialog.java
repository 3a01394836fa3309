/*
 * Shows an eye-care dialog with a pager of six images and a status panel for one of two modes.
 * configure supplies the mode and a seconds value. In mode 1 the child should rest, and a
 * CountdownTimer feeds the remaining rest seconds into the countdown view. In any other mode a
 * fixed reading time left is shown. onViewCreatedImpl fills in the texts and picture for the same
 * mode. When the rest reaches zero, the stored reading counters are reset and the dialog closes,
 * and dismiss stops the timer first.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.TimeCountdownLayout;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProtectEyeDialog extends BaseDialog {

    private EyePagerAdapter adapter;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private TextView statusText;
    private TextView descText;
    private TextView tipsText;
    private ImageView timeBg;
    private TimeCountdownLayout countdown;
    private CountdownTimer countdownTimer;

    private int protectMode;
    private long elapsedSeconds;

    @Override
    public View onCreateView() {
        RelativeLayout layout = (RelativeLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_protect_eye, null);
        statusText = (TextView) layout.findViewById(R.id.eye_status);
        descText = (TextView) layout.findViewById(R.id.eye_status_desc);
        tipsText = (TextView) layout.findViewById(R.id.time_tips);
        timeBg = (ImageView) layout.findViewById(R.id.time_bg);
        countdown = (TimeCountdownLayout) layout.findViewById(R.id.time_count);
        layout.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pager = (ViewPager) layout.findViewById(R.id.description_pages);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivityIn().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens wider than 1500 and taller than 2000 pixels get a 700dp pager. Smaller screens
        // keep the layout height.
        if (metrics.widthPixels > 1500 && metrics.heightPixels > 2000) {
            pager.getLayoutParams().height = DensityUtils.dip2px(700);
        }
        adapter = new EyePagerAdapter();
        pager.setAdapter(adapter);
        indicator = (CirclePageIndicator) layout.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Dots use color_89b8f2 for the current page and color_f7fafe for the others.
        indicator.setFillColor(getActivityIn().getResources().getColor(R.color.color_89b8f2));
        indicator.setPageColor(getActivityIn().getResources().getColor(R.color.color_f7fafe));
        return layout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Mode 1 shows the tired-eyes text. Any other value shows the comfortable state.
        if (protectMode == 1) {
            statusText.setText("眼睛疲劳");
            descText.setText("小朋友，你已经连续阅读30分钟以上了，\n 快去休息一下吧！");
            tipsText.setText("- 休息倒计时 -");
            timeBg.setImageResource(R.drawable.reading_achievement_exhausted);
        } else {
            statusText.setText("眼睛舒适");
            // Here elapsedSeconds is what remains of a 1800-second limit, so 1800 - elapsedSeconds
            // is the time already read. For example, 1770 gives 30 seconds, and 1500 gives 300 /
            // 60 = 5 minutes, since integer division drops leftover seconds.
            if (1800 - elapsedSeconds < 60) {
                descText.setText("小朋友，你已经连续阅读" + (1800 - elapsedSeconds) + "秒了，\n 注意用眼卫生哦！");
            } else {
                descText.setText("小朋友，你已经连续阅读" + (1800 - elapsedSeconds) / 60 + "分钟了，\n 注意用眼卫生哦！");
            }
            tipsText.setText("- 你还可以继续阅读 -");
            timeBg.setImageResource(R.drawable.reading_achievement_comfort);
        }
    }

    /**
     * Stores the mode and seconds for onViewCreatedImpl and starts the display. In mode 1,
     * elapsedSeconds is the rest time left and drives a new timer. In any other mode it is written
     * once to the countdown view.
     */
    public void configure(int protectMode, long elapsedSeconds) {
        this.protectMode = protectMode;
        this.elapsedSeconds = elapsedSeconds;
        if(this.protectMode == 1) {
            // The previous timer is cancelled so that two timers never tick into the same view.
            if(countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new CountdownTimer();
            countdownTimer.setListener(timerListener);
            countdownTimer.setRemainingSeconds((int) elapsedSeconds);
            countdownTimer.start();
        } else {
            // There is no timer in this case, so the shown value stays fixed while the dialog is
            // open.
            countdown.setCountDownTime(elapsedSeconds);
        }
    }

    /**
     * Stopping the timer first keeps a running countdown from updating views or calling dismiss
     * again after the dialog is gone.
     */
    @Override
    public void dismiss() {
        stopTimer();
        super.dismiss();
    }

    private void stopTimer() {
        if(countdownTimer != null) {
            countdownTimer.cancel();
            // Setting the field to null lets configure and later dismiss calls skip the cancel.
            countdownTimer = null;
        }
    }

    CountdownTimer.CountdownListener timerListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onStart(int time) {

        }

        @Override
        public void onTick(int time) {
            // Negative times are ignored. At zero the rest is over: total reading time is reset to
            // 0 and eye time to -1. showProtectEyeDialog treats -1 as no rest in progress, so the
            // next rest starts from the current time.
            if(time >= 0) {
                countdown.setCountDownTime(time);
                if(time == 0) {
                    PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserName(), 0L);
                    PrefsUtils.putLong("sp_reading_book_eye_time" + AppUtils.getUserName(), -1L);
                    dismiss();
                }
            }
        }

        @Override
        public void onFinish(int time) {
            stopTimer();
        }
    };

    /**
     * All six image pages are built once and reused. Each page's key object is its own view, which
     * is why isViewFromObject compares by identity.
     */
    private class EyePagerAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<View>();

        private int[] eyeImages = new int[] {
                R.drawable.reading_eye1, R.drawable.reading_eye2, R.drawable.reading_eye3,
                R.drawable.reading_eye4, R.drawable.reading_eye5, R.drawable.reading_eye6
        };

        public EyePagerAdapter() {
            for (int image : eyeImages) {
                ImageView view = new ImageView(getActivityIn());
                view.setImageResource(image);
                views.add(view);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the cached view for this position and returns it as the key. destroyItem removes
         * that same view, so it can be added again when the page comes back.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }
    }
}
