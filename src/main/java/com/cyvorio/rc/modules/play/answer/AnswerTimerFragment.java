/*
 * Keeps answer timing for a web-based answering page and routes its outcomes to a ResultCallback.
 * markStart sets the per-answer clock and, on its first use, the page clock. getElapsed and
 * getPageElapsed read those clocks, capped by setTimeLimit. A main-looper handler built in
 * onViewCreatedImpl carries tick message 1, which queues itself again every 500 ms while
 * shouldTick returns true. The retry and confirm dialogs, onAnswer, notifyNext and showContent all
 * end in the listener's onResult, onFail or onCancel.
 */
package com.cyvorio.rc.modules.play.answer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.callback.BridgeWebFragment;
import com.cyvorio.rc.modules.play.KeyboardManager;
import com.cyvorio.rc.modules.play.PlaySceneFragment.ResultCallback;
import com.cyvorio.rc.modules.util.DialogHelper;

import java.util.HashMap;

public class AnswerTimerFragment<T extends DataResponse> extends BridgeWebFragment {
    private long startTime = -1;
    private long totalPausedTime = 0;


    private boolean started = false;
    private long answerStartTs;
    private long pageStartTs;

    /**
     * Null until onViewCreatedImpl runs, so start, sendTick and cancelTick must not be called
     * before the view exists.
     */
    protected Handler handler = null;
    /**
     * Cap in milliseconds for both elapsed readings; any value of zero or below, such as the
     * default -1, means no cap.
     */
    private long timeLimit = -1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // A saved value of 0 counts as nothing saved, so the field keeps its default. Only
        // answerStartTs survives recreation; pageStartTs comes back as 0, and the next markStart
        // then sets it afresh.
        if (savedInstanceState != null && savedInstanceState.getLong("answer_start_Ts") != 0) {
            answerStartTs = savedInstanceState.getLong("answer_start_Ts");
        }
    }

    @Override
    public void onAttachImpl(Activity activity) {
        super.onAttachImpl(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putLong("answer_start_Ts", answerStartTs);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
    }

    /**
     * 标记开始计时
     */
    protected void markStart() {
        // pageStartTs is set only on the first mark (answerStartTs or pageStartTs still 0 or
        // negative); later calls restart only the per-answer clock.
        if (answerStartTs <= 0 || pageStartTs <= 0) {
            pageStartTs = System.currentTimeMillis();
        }
        // Always runs, so every call restarts the per-answer clock from now.
        answerStartTs = System.currentTimeMillis();
    }

    /**
     * 获取已经过的时间
     */
    protected long getElapsed() {
        long result = System.currentTimeMillis() - answerStartTs;
        // Example: with timeLimit 60000 and 75000 ms since markStart, 60000 is returned; with
        // timeLimit -1 the full 75000 is returned.
        if (timeLimit > 0 && result > timeLimit) {
            return timeLimit;
        }

        return result;
    }

    /**
     * Same cap as getElapsed, but measured from the page clock, which markStart sets only on its
     * first call.
     */
    protected long getPageElapsed() {
        long result = System.currentTimeMillis() - pageStartTs;
        if (timeLimit > 0 && result > timeLimit) {
            return timeLimit;
        }

        return result;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * Only the first call has effect: it stamps startTime and drops any tick already queued, so it
     * needs the handler from onViewCreatedImpl.
     */
    public void start() {
        if (!started) {
            started = true;
            startTime = System.currentTimeMillis();
            cancelTick();
        }
    }

    protected void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The base shouldTick returns false, so one sendTick yields a single tick; a
                // subclass returning true keeps it repeating until cancelTick removes the pending
                // message.
                if (shouldTick()) {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                break;

            default:
                break;
        }
    }

    protected boolean shouldTick() {
        return false;
    }

    protected void sendTick() {
        handler.obtainMessage(1).sendToTarget();
    }

    protected void cancelTick() {
        handler.removeMessages(1);
    }

    private HashMap<String, Long> recordMap = new HashMap<String, Long>();
    private KeyboardManager record = new KeyboardManager();

    /**
     * Returns the field itself, so changes made by callers are seen by this fragment.
     */
    public HashMap<String, Long> getRecordMap() {
        return recordMap;
    }

    public KeyboardManager getRecord() {
        return record;
    }

    public HashMap<String, String> getAnswerMap() {
        return record.getAllAnswers();
    }


    private ResultCallback<T> playListener;

    public void setPlayListener(ResultCallback<T> listener) {
        this.playListener = listener;
    }


    public void onAnswer(T result) {
        if (playListener != null) {
            playListener.onResult(result);
        }
    }

    /**
     * Empty in this class; the retry dialog's first button calls it with false.
     */
    public void onRetry(boolean isFree) {

    }

    /**
     * Reports the step to the listener as failed via onFail; both dialogs can lead here.
     */
    public void notifyNext() {
        if (playListener != null) {
            playListener.onFail();
        }
    }


    /** The confirm dialog's first button was chosen: the answering ends and the listener goes on. */
    public void onQuitConfirmed() {
        notifyNext();
    }

    /** The answers are handed in, by the page (auto false) or when the time runs out (auto true). */
    public void submitAnswers(boolean auto) {
    }

    protected CommonDialog retryDialog;

    protected CommonDialog confirmDialog;
    /**
     * 展示重试页面
     */
    public void showRetryDialog(String errorMessage) {
        // A retry dialog that is already shown is dismissed first, so only one is on screen.
        if (retryDialog != null && retryDialog.isShown()) {
            retryDialog.dismiss();
        }

        retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", errorMessage,
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int position) {
                        // Position 0 is the first button given to showMessageDialog; any other
                        // position goes to notifyNext. The dialog is dismissed in both cases.
                        if (position == 0) {
                            onRetry(false);
                        } else {
                            notifyNext();
                        }

                        retryDialog.dismiss();
                    }
                });
        // The touch listener consumes every touch on the root view. Together with
        // setCanceledOnTouchOutside(false), this means the dialog can only be left through its
        // buttons.
        if (retryDialog.getRootView() != null) {
            retryDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
        }
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.show(this);

    }

    public void showConfirmDialog(String title, String message) {

        if (confirmDialog != null && confirmDialog.isShown()) {
            confirmDialog.dismiss();
        }

        confirmDialog = DialogHelper.showMessageDialog(getActivity(), title, "确定", "取消", message,
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int position) {
                        // Only the first button acts; the other one just closes the dialog.
                        if (position == 0) {
                            onQuitConfirmed();
                        }
                        dialog.dismiss();
                    }
                });
        confirmDialog.setCanceledOnTouchOutside(false);
        if (confirmDialog.getRootView() != null) {
            confirmDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        confirmDialog.show(this);
    }

    /**
     * Each time content is shown, the listener receives onCancel, after the base class has shown
     * the content.
     */
    @Override
    public void showContent() {
        super.showContent();
        if (playListener != null) {
            playListener.onCancel();
        }
    }
}
