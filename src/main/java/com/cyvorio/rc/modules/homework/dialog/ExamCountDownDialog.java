/*
 * Shows an exam's details with a countdown. When the countdown reaches zero, the label switches to
 * the start label "开始答题", the tip hides, the background turns yellow and an exam-begin broadcast
 * is sent. The close view asks for confirmation through an ExitDialog. Its message, and the stats
 * code sent on close, depend on whether the start label is showing and on the answered flag. The
 * setters and setCountDownSeconds write straight into views found in initViews, so onCreateView
 * must have run with an activity present.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.TimerCountDownTextView;

public class ExamCountDownDialog extends BaseDialog {

    private ImageView bgImage;
    private TextView titleView, gradeView, timeView, numberView, dateView;
    private TimerCountDownTextView countDownView;
    private TextView tipView;
    private TextView resitView;
    private TextView closeView;
    private View goAnswerView;
    /**
     * Set by setAnswered. It is read only to pick the stats code when the dialog is closed before
     * the start label shows.
     */
    private boolean answered;

    /**
     * Starts the countdown view's timer; the ticks arrive in countDownListener.
     */
    public void setCountDownSeconds(int seconds) {
        countDownView.startTimer(seconds);
    }

    @Override
    public View onCreateView() {
        // Without an activity no view is inflated and null is returned, so every view field stays
        // null.
        if (getActivityIn() != null) {
            View view = View.inflate(getActivityIn(), R.layout.exam_count_down_dialog, null);
            initViews(view);
            return view;
        }
        return null;
    }

    public void initViews(View view) {
        bgImage = (ImageView) view.findViewById(R.id.iv_btn_bg);
        titleView = (TextView) view.findViewById(R.id.top_title);
        gradeView = (TextView) view.findViewById(com.cyvorio.exercise.R.id.grade);
        tipView = (TextView) view.findViewById(R.id.religion);
        timeView = (TextView) view.findViewById(com.airbnb.lottie.R.id.time);
        numberView = (TextView) view.findViewById(R.id.number);
        resitView = (TextView) view.findViewById(R.id.resit);
        dateView = (TextView) view.findViewById(R.id.date);
        countDownView = (TimerCountDownTextView) view.findViewById(R.id.tv_count_down_time);
        // The listener is attached here, so any timer started later by setCountDownSeconds reports
        // to it.
        countDownView.setTimeChangeListener(countDownListener);
        closeView = (TextView) view.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared as text. Once the zero tick has set the start label, the
                // message says the exam has begun; otherwise it says the exam is about to begin.
                if (TextUtils.equals("开始答题", countDownView.getText())) {
                    showExitConfirm("评测已开始，仍要关闭?");
                } else {
                    showExitConfirm("评测即将开始，仍要关闭?");
                }
            }
        });
        goAnswerView = view.findViewById(R.id.go_answer);
    }

    private void showExitConfirm(String content) {
        // The exit dialog is created centred on the hosting activity, with "取消" on its cancel
        // button and "关闭" on its ok button, and is shown over this dialog.
        final ExitDialog exitDialog = (ExitDialog) createCenterDialog(getActivity(),
                ExitDialog.class, 0);
        exitDialog.setContent(content, "取消",
                "关闭", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_ok:
                                // Closing cancels the dialog (its cancel listener hears of it)
                                // and stops the countdown before the stats are sent; the label
                                // check below still sees the last text set.
                                cancel();
                                exitDialog.dismiss();
                                countDownView.stopTimer();
                                // Stats code by case: the start label showing gives 960; otherwise
                                // answered gives 963 and not answered gives 965.
                                if (TextUtils.equals("开始答题", countDownView.getText())) {
                                    StatsReporter.sendStats("960", null, false);
                                } else if (answered) {
                                    StatsReporter.sendStats("963", null, false);
                                } else {
                                    StatsReporter.sendStats("965", null, false);
                                }
                                break;
                            // Cancel only closes the exit dialog; the countdown and this dialog
                            // stay as they were.
                            case com.cyvorio.dotread.R.id.btn_cancel:
                                exitDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        exitDialog.show(ExamCountDownDialog.this);
    }

    /**
     * Only onTick acts; the start and finish callbacks are left empty.
     */
    private CountdownTimer.CountdownListener countDownListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onStart(int time) {

        }

        @Override
        public void onTick(int time) {
            // The zero tick is the switch point. From here on, the close view and the exit dialog
            // read the start label.
            if (time == 0) {
                setBgImage(R.mipmap.icon_exam_count_down_yellow);
                setCountDownText("开始答题");
                tipView.setVisibility(View.GONE);
                // Sent on each zero tick, after the view has changed to its begun state.
                BroadcastActions.sendExamBegin();

            }
        }

        @Override
        public void onFinish(int time) {

        }
    };

    public void setBgImage(int resId) {
        bgImage.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setGrade(String grade) {
        gradeView.setText(grade);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setNumber(String number) {
        numberView.setText(number);
    }

    /** Whether a missed exam can be retaken, as a label. */
    public void setResitText(String text) {
        resitView.setText(text);
    }

    /** The tip shows only in the last phase, and the countdown's end hides it again. */
    public void setLastPhase(boolean lastPhase) {
        tipView.setVisibility(lastPhase ? View.VISIBLE : View.GONE);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    public void setCountDownText(String countDown) {
        countDownView.setText(countDown);
    }

    /**
     * Returns the label as a String. Both setCountDownText and the zero tick change it.
     */
    public String getCountDownText() {
        return countDownView.getText().toString();
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setGoAnswerListener(View.OnClickListener listener) {
        goAnswerView.setOnClickListener(listener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The timer is stopped after the superclass teardown, so the countdown does not keep
        // running past the dialog.
        countDownView.stopTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes this dialog. Closing goes through the close view's confirmation or
        // through code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
