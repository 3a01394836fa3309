/*
 * Full-screen rest screen shown while eye-protection mode runs. It reads usage and cool-down
 * timestamps from the eye service and counts down the remaining rest twice: with an in-process
 * timer that closes the screen, and with a system alarm that broadcasts the back-to-app action.
 * The end text lets the user finish early. This cancels the alarm, resets the service timestamps
 * and records when the early end happened. If that early end was today and lock time remains, the
 * end text is hidden behind a second countdown until it runs out.
 */
package com.cyvorio.rc.modules.EyeProtection;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.eye.EyeProtectionService;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.util.AlarmScheduler;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CountdownTimer;

public class EyeProtectionFragment extends BaseFragment {

    @AttachViewId(R.id.tv_eye_desc)
    private TextView descText;
    @AttachViewId(R.id.tv_time)
    private TextView timeText;
    @AttachViewId(R.id.tv_time2)
    private TextView time2Text;
    @AttachViewId(R.id.tv_end)
    private TextView endText;
    @AttachViewId(R.id.rl_eye_1)
    private RelativeLayout lockLayout;
    @AttachViewId(R.id.fl_eye_protection)
    private FrameLayout frameLayout;

    private EyeProtectionService eyeState;

    private CountdownTimer timer;
    private CountdownTimer lockTimer;

    private PendingIntent alarmIntent;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding the panel away is disabled, so the screen closes only through the timer or the
        // end text.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        return View.inflate(getActivity(), R.layout.layout_eye_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        eyeState = (EyeProtectionService) getActivity().getSystemService("com.cyvorio.eye");
        //设置已经持续使用的时间
        descText.setText("已经持续使用" + TimeFormatUtils.formatDuration(eyeState.getSpendTime() / 1000) + ",要保护眼睛,\n休息一下吧");
        //设置护眼模式倒计时时间并响闹钟通知小象布克
        long time = eyeState.getColdTime() - (System.currentTimeMillis() - eyeState.getColdAtTime());
        //使用CountdownTimer实现
        timer = new CountdownTimer();
        // Remaining rest in ms is the cool-down length minus the time since cool-down began, e.g.
        // coldTime 300000 with 120000 elapsed leaves 180000, so 180 seconds; the cast binds before
        // the division, narrowing the long to int and then dividing.
        timer.setRemainingSeconds((int) time / 1000);
        //使用系统闹钟实现
        alarmIntent = AlarmScheduler.setAlarm((int) time, time, new Intent("com.cyvorio.rc.action.ACTION_BACK_TO_APP"));
        timer.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onStart(int time) {
            }

            @Override
            public void onTick(int time) {
                // formatCountdown turns the seconds left into the displayed text on every tick.
                String time_a = TimeFormatUtils.formatCountdown(time);
                timeText.setText(time_a);
            }

            @Override
            public void onFinish(int time) {
                // Restarting the usage clock at now and zeroing the cool-down start marks the rest
                // as complete; unlike the early-end path, the alarm is not cancelled here.
                eyeState.setStartAtTime(System.currentTimeMillis());
                eyeState.setColdAtTime(0);
                finish();
            }
        });
        timer.start();
        //点击结束护眼模式提前结束
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm is cancelled first so the back-to-app broadcast does not follow an
                // early return. The same reset as a natural finish is applied, plus the early-end
                // timestamp that the lock check reads.
                cancelAlarm();
                eyeState.setStartAtTime(System.currentTimeMillis());
                eyeState.setColdAtTime(0);
                eyeState.setEndEarlyAtTime(System.currentTimeMillis());
                finish();
            }
        });
        //设置提前结束后的锁定和锁定倒计时,判断条件:1,处于锁定时间内，2,EndEarlyAtTime>0也就是点击了提前结束护眼模式
        long restTime = eyeState.getEndEarlyTime() - (System.currentTimeMillis() - eyeState.getColdAtTime());
        // The lock needs three things: a recorded early end, that end falling on the same day as
        // now by daysBetween, and a positive restTime. restTime is getEndEarlyTime minus the time
        // since cool-down start, e.g. 60000 with 20000 elapsed gives 40000 ms, so a 40-second
        // lock.
        if (eyeState.getEndEarlyAtTime() > 0 && TimeFormatUtils.daysBetween(eyeState.getEndEarlyAtTime(), System.currentTimeMillis()) <= 0
                && restTime > 0) {
            lockLayout.setVisibility(View.VISIBLE);
            endText.setVisibility(View.GONE);
            // The darker background marks the locked state; the unlocked background is restored
            // when the lock ends and is used in the else branch.
            frameLayout.setBackgroundResource(R.drawable.bg_corner_5_1d3e59);
            lockTimer = new CountdownTimer();
            lockTimer.setRemainingSeconds((int) restTime / 1000);
            lockTimer.setListener(new CountdownTimer.CountdownListener() {
                @Override
                public void onStart(int second) {

                }

                @Override
                public void onTick(int second) {
                    showSeconds(second);
                    // Disabling on every tick keeps the end text inert for the whole lock, on top
                    // of being hidden.
                    endText.setEnabled(false);
                }

                @Override
                public void onFinish(int second) {
                    // Lock over: show and re-enable the end text and switch back to the unlocked
                    // background.
                    lockLayout.setVisibility(View.GONE);
                    endText.setVisibility(View.VISIBLE);
                    endText.setEnabled(true);
                    frameLayout.setBackgroundResource(R.drawable.bg_corner_5_448aca);
                }
            });
            lockTimer.start();
        } else {
            lockLayout.setVisibility(View.GONE);
            endText.setVisibility(View.VISIBLE);
            frameLayout.setBackgroundResource(R.drawable.bg_corner_5_448aca);
        }
    }

    /** Stops the rest countdowns: the rest is over before they ran out. */
    public void stopCountDown() {
        // Either timer may be null: both are null before the view is created, and lockTimer exists
        // only when the lock applied. The alarm is untouched; cancelAlarm handles it separately.
        if (timer != null) {
            timer.stop();
        }
        if (lockTimer != null) {
            lockTimer.stop();
        }
    }

    public void cancelAlarm() {
        // alarmIntent is set only once the view has been created; before that this does nothing.
        if (alarmIntent != null) {
            AlarmScheduler.cancelAlarm(alarmIntent);
        }
    }

    private void showSeconds(int second) {
        // Plain seconds with an "s" suffix, e.g. 40 becomes "40s".
        String time = second + "s";
        time2Text.setText(time);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stopping both timers keeps their callbacks from updating views or calling finish after
        // destruction; the alarm is not cancelled here, so it can still fire.
        if (timer != null) {
            timer.stop();
        }
        if (lockTimer != null) {
            lockTimer.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and ignored, so the rest ends only through the timer or the end
            // text.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
