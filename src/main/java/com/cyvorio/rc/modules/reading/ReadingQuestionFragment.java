/*
 * Runs the timed quiz for one picture book, showing the questions of a BookQuestionInfo one at a
 * time in a ReadingChoiceView. A pick fires playFinishListener, which posts a message that
 * handler2 handles 600 ms later. There it saves the answer and either swaps in the next question
 * view or, past the last question, calls loadDefaultData(REQUEST_TO_RESULT). The countdown
 * callback redraws the clock and makes the same call when time reaches zero. onProcess builds the
 * JSON of all answers and posts it, and onGet hands the reply, joined with the question data, to
 * onAnswer.
 */
package com.cyvorio.rc.modules.reading;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookQuestionInfo;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.play.answer.AnswerTimerFragment;
import com.cyvorio.rc.modules.play.answer.DualCountdown;
import com.cyvorio.rc.modules.reading.dialog.ReadingNoticeDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ des 绘本答题
 */
public class ReadingQuestionFragment extends AnswerTimerFragment<BookPassInfo> {

    /**
     * Request type passed to loadDefaultData both when time runs out and after the last question.
     */
    private static final int REQUEST_TO_RESULT = 2;


    @AttachViewId(R.id.reading_title)
    private TextView titleView;

    /**
     * 题目进度
     */
    @AttachViewId(R.id.reading_progress)
    private TextView progressView;


    /**
     * 绘本来源
     */
    @AttachViewId(R.id.reading_desc)
    private TextView bookDescView;

    /**
     * 答题计时
     */
    @AttachViewId(R.id.reading_play_time)
    private TextView playTimeView;

    /**
     * 题目布局
     */
    @AttachViewId(com.cyvorio.dotread.R.id.question_content)
    private LinearLayout questionContainer;

    /**
     * 返回按钮
     */
    @AttachViewId(R.id.read_back)
    private View backButton;


    /**
     * Kept in a field so its button handlers can dismiss it; showExitDialog creates a new dialog
     * each time.
     */
    private ReadingNoticeDialog exitDialog;

    private BookInfo bookInfo;

    /**
     * 题目实体
     */
    private BookQuestionInfo resultInfo;

    private ReadingChoiceView questionView;

    /**
     * 当前题目位子
     */
    private int currentIndex;

    private DualCountdown countdownTimer;

    /**
     * Reading time passed in by the caller; sent unchanged as useTime in the submitted JSON.
     */
    private long useTime;

    /**
     * Ordinal titles only reach the tenth question; later questions are titled with their number.
     */
    private final String[] ordinalLabels =
            new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // resultInfo and bookInfo must both be supplied, since onViewCreatedImpl reads them
        // without a check.
        if (getArguments() != null) {
            resultInfo = (BookQuestionInfo) getArguments().getSerializable("bundle_args_result_info");
            bookInfo = (BookInfo) getArguments().getSerializable("bundle_args_book_info");
            useTime = getArguments().getLong("msg_user_read_time");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(this.getContext(), R.layout.layout_reading_play, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The analytics event carries the current role, read from preferences under a fixed prefix
        // plus the user id, with "" when nothing is stored.
        HashMap<String, String> map = new HashMap<>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_question", map);
        // The first view is built here at index 0 with clicks on and no answer marks; handler2
        // replaces it for later questions.
        questionView = new ReadingChoiceView(this);
        questionView.setPlayListener(playFinishListener);
        questionContainer.addView(questionView);
        questionView.setQuestion(resultInfo.questionList.get(currentIndex), false, true);
        backButton.setOnClickListener(backClickListener);
        // currentIndex + 1 is added as numbers before the string join, so with index 0 and five
        // questions the text is "1/5题".
        progressView.setText(currentIndex + 1 + "/" + resultInfo.questionList.size() + "题");
        bookDescView.setText("出自《" + bookInfo.bookName + "》");
        // currentIndex is still 0 here, so the first label is always in range; later titles go
        // through the bounds check in handler2.
        titleView.setText("第" + ordinalLabels[currentIndex] + "题");

        countdownTimer = new DualCountdown(timerCallback, null);
        // limitTime is in seconds and is passed in milliseconds, so limitTime 120 gives 120000;
        // the clock text below formats the same value in seconds.
        countdownTimer.start( resultInfo.limitTime * 1000, 10 * 1000);
        playTimeView.setText(TimeFormatUtils.formatTime((resultInfo.limitTime)));
        showContent();
    }


    @Override
    public DataResponse onProcess(int type, int resultType, Object... args) {
        String submitJson = buildSubmitJson();
        if (TextUtils.isEmpty(submitJson)) {
            return null;
        }
        String url = ApiUrls.getSubmitAnswersUrl();
        return new RequestBuilder<>().post(url, null, submitJson, new BookPassInfo());
    }

    @Override
    public void onGet(int type, int resultType, DataResponse result, Object... args) {
        super.onGet(type, resultType, result, args);
        // The reply is joined with the question list so onAnswer gets the result together with the
        // questions and each stored questionRemark.
        BookPassInfo item = (BookPassInfo) result;
        item.questionInfo = resultInfo;
        onAnswer(item);
    }

    @Override
    public void onFail(int type, int resultType, DataResponse result, Object... args) {
        super.onFail(type, resultType, result, args);
    }


    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Calls pause on every resume; showExitDialog calls resume on opening and pause again on
        // cancel, so these calls pair up around the dialog.
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        countdownTimer.stop();
        // Pending advance messages are removed so handleMessage cannot touch this fragment's views
        // after it is destroyed.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the same exit dialog as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();// 弹出退出对话框
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.read_back:
                    getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                    showExitDialog();
                    break;
            }
        }
    };


    /**
     * 展示退出对话框
     */
    public void showExitDialog() {
        // Confirm dismisses the dialog and calls notifyNext without touching the countdown; cancel
        // calls pause before dismissing.
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
        exitDialog = (ReadingNoticeDialog) BaseDialog.createCenterDialog(getActivity(),
                ReadingNoticeDialog.class, 40);
        exitDialog.setIconResource(R.drawable.dialog_icon02);
        exitDialog.setTitle("退出答题本次答题记录将会被清空，确定要退出吗");
        exitDialog.setConfirmButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                notifyNext();
            }
        });
        exitDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countdownTimer != null) {
                    countdownTimer.pause();
                }
                exitDialog.dismiss();
            }
        });
        exitDialog.show(this);
    }

    private DualCountdown.SimpleTimerCallback timerCallback = new DualCountdown.SimpleTimerCallback() {
        @Override
        public void onTick(int currentTime, int totalTime, boolean paused, boolean reversed) {
            // Ticks that arrive while there is no question data are ignored.
            if (resultInfo == null) {
                return;
            }
            Logger.d("mingyu", "currentTime = " + currentTime + ", totalTime" + totalTime);
            // currentTime is in milliseconds; the clock shows whole seconds.
            String changeTime = TimeFormatUtils.formatTime(currentTime / 1000);
            // The text is refreshed only on every other tick: ticks 0, 2 and 4 update it, ticks 1,
            // 3 and 5 do not.
            if (tickCount++ % 2 == 0) {
                playTimeView.setText(changeTime);
            }

            if (reversed) {
                // While reversed the clock flashes by half second: currentTime 1700 gives 1700 /
                // 500 = 3, odd, so it turns red and plays the sound; 1200 gives 2, even, so it
                // goes back to the light color.
                if (currentTime / 500 % 2 == 1) {
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_remove_time.mp3", false);
                    playTimeView.setTextColor(Color.RED);
                } else {
                    playTimeView.setTextColor(0xFFF9F7EA);
                }
            }
            // At zero the answers are submitted; later ticks at zero do not submit again.
            if (currentTime / 1000 <= 0 && !timeUpSubmitted) {
                timeUpSubmitted = true;
                loadDefaultData(REQUEST_TO_RESULT);
            }
        }
    };

    /**
     * Counts every tick since the fragment was created; only its parity is used.
     */
    int tickCount = 0;

    /**
     * Stays true once set, so the time-up call runs at most once per fragment.
     */
    private boolean timeUpSubmitted;

    private ReadingChoiceView.PlayFinishListener playFinishListener = new ReadingChoiceView.PlayFinishListener() {
        @Override
        public void onPlayFinished() {
            // Waits 600 ms, the length of the choice view's feedback hint, before handling the
            // pick; each pick posts its own message.
            handler2.sendEmptyMessageDelayed(0, 600);
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Releases the audio used by this fragment and its question views when the view is torn
        // down.
        getUIFragmentHelper().releaseAudio();
    }

    /**
     * Bound to the main looper because handleMessage rebuilds views.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 更新ui
                    getRecord().setAnswers(questionView.question.questionId, questionView.selectedAnswer);
                    if (questionContainer != null) {
                        getRecord().setAnswers(questionView.question.questionId, questionView.selectedAnswer);
                        // questionRemark keeps the pick on the question object; ReadingChoiceView
                        // reads it to reselect that option when answers are shown with results.
                        questionView.question.questionRemark = questionView.selectedAnswer;
                        currentIndex++;
                        // After the last question the index equals the list size, so no view is
                        // bound; the countdown gets resume and loadDefaultData is called instead.
                        if (currentIndex >= resultInfo.questionList.size()) {
                            countdownTimer.resume();
                            loadDefaultData(REQUEST_TO_RESULT);
                            return;
                        }
                        // Labels cover indexes 0 to 9; from index 10 the number index + 1 is used,
                        // so index 3 gets the fourth label and index 12 gets "13".
                        titleView.setText("第" + (currentIndex < ordinalLabels.length ? ordinalLabels[currentIndex] : String.valueOf(currentIndex + 1)) + "题");
                        progressView.setText(currentIndex + 1 + "/" + resultInfo.questionList.size() + "题");
                        // The old view is removed before the new one is added, so only one
                        // question shows at a time; the new view needs the listener again to keep
                        // advancing.
                        questionContainer.removeAllViews();
                        questionView = new ReadingChoiceView(ReadingQuestionFragment.this).setQuestion(resultInfo.questionList.get(currentIndex), false, true);
                        questionView.setPlayListener(playFinishListener);
                        questionContainer.addView(questionView);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the submit body: common params plus version, and an answerInfo object with one
     * questionId/answerId pair per question in list order, useTime and bookId. A question with no
     * stored answer is sent with an empty answerId. Any exception, such as a null bookInfo, leaves
     * the result "", which onProcess treats as nothing to send.
     */
    private String buildSubmitJson() {
        String result = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONObject bodyJson = new JSONObject();
            JSONArray questionAnswerList = new JSONArray();
            if (resultInfo != null && resultInfo.questionList != null) {
                for (int index = 0; index < resultInfo.questionList.size(); index++) {
                    String id = resultInfo.questionList.get(index).questionId;
                    String answer = getAnswerMap().get(id);
                    JSONObject answerJson = new JSONObject();
                    answerJson.put("questionId", id);
                    answerJson.put("answerId", answer == null ? "" : answer);
                    questionAnswerList.put(answerJson);
                }
            }
            jsonObject.put("version", AccountManager.getVersionName(App.getInstance()));
            bodyJson.put("questionAnswerList", questionAnswerList);
            bodyJson.put("useTime", useTime);
            bodyJson.put("bookId", bookInfo.bookId);
            jsonObject.put("answerInfo", bodyJson);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
