/*
 * Shows the answer analysis for a finished reading quiz, one question at a time, inside a
 * navigation page. onCreateImpl reads the pass result and the book from the fragment arguments.
 * onViewCreatedImpl shows the current question, fills the header and wires the buttons. Each
 * previous or next tap plays a click sound and posts a delayed message to a main-thread Handler,
 * which moves the shared questionIndex and rebuilds the question view. onDestroyViewImpl drops any
 * page change still queued.
 */
package com.cyvorio.rc.modules.reading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookQuestionInfo;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class ReadingAnalyseFragment2 extends BaseUIFragment<MainNavigationFragment> {

    /**
     * Titles use these numerals by index; questions past the tenth are titled with digits instead.
     */
    private final String[] chineseNumbers = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * Pass result from the arguments; its questionInfo is the same object as questionSet, so the
     * progress text and the question list count the same questions.
     */
    private BookPassInfo resultInfo;
    private BookQuestionInfo questionSet;
    private BookInfo bookInfo;
    /**
     * Zero-based position of the shown question; only the Handler changes it, one step per
     * message.
     */
    private int questionIndex;
    private ReadingChoiceView questionView;

    @AttachViewId(com.cyvorio.dotread.R.id.question_content)
    private LinearLayout questionContainer;
    @AttachViewId(R.id.read_back)
    private View backButton;
    @AttachViewId(R.id.btn_pre)
    private View prevButton;
    @AttachViewId(R.id.btn_next)
    private View nextButton;
    @AttachViewId(R.id.reading_title)
    private TextView titleText;
    @AttachViewId(R.id.reading_progress)
    private TextView progressText;
    @AttachViewId(R.id.reading_desc)
    private TextView descText;

    /**
     * Runs on the main looper, so the view updates below happen on the UI thread. Message 0 steps
     * back and 1 steps forward; any other value leaves the index alone and only redraws.
     */
    private Handler pageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skips the message when the container was never bound.
            if (questionContainer == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (questionIndex > 0) {
                        questionIndex--;
                    }
                    break;
                case 1:
                    // Clamped at both ends: with 5 questions, index 4 stays at 4 on "next", and
                    // index 0 stays at 0 on "previous", but the page is still redrawn.
                    if (questionIndex < questionSet.questionList.size() - 1) {
                        questionIndex++;
                    }
                    break;
            }
            // Index 0 gives "第一题" and index 9 gives "第十题"; index 10 falls past the numeral table
            // and gives "第11题".
            titleText.setText("第" + (questionIndex < chineseNumbers.length
                    ? chineseNumbers[questionIndex] : String.valueOf(questionIndex + 1)) + "题");
            // Shows position over total, e.g. index 2 of 5 questions gives "3/5题".
            progressText.setText((questionIndex + 1) + "/" + resultInfo.questionInfo.questionList.size() + "题");
            questionContainer.removeAllViews();
            // A fresh choice view replaces the old one rather than reusing it; the view returned
            // by setQuestion is the one added, in analysis mode (true, false) and not focusable.
            questionView = new ReadingChoiceView(ReadingAnalyseFragment2.this);
            questionView = questionView.setQuestion(questionSet.questionList.get(questionIndex), true, false);
            questionView.setFocusable(false);
            questionContainer.addView(questionView);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click sound plays for all three buttons before the action runs.
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            switch (view.getId()) {
                case R.id.read_back:
                    finish();
                    break;
                case R.id.btn_pre:
                    // The page changes 500 ms after the tap; repeated taps queue separate
                    // messages, and each one moves a single step.
                    pageHandler.sendEmptyMessageDelayed(0, 500);
                    break;
                case R.id.btn_next:
                    pageHandler.sendEmptyMessageDelayed(1, 500);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        // Both extras are read without a null check, so the caller must pass a BookPassInfo with a
        // non-null questionInfo and a BookInfo under these keys.
        resultInfo = (BookPassInfo) getArguments().getSerializable("bundle_args_result_info");
        bookInfo = (BookInfo) getArguments().getSerializable("bundle_args_book_info");
        questionSet = resultInfo.questionInfo;
    }

    @Override
    public View onCreateViewImpl(Bundle args) {
        return View.inflate(getContext(), R.layout.layout_reading_analyse, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        AnalyticsUtils.trackEventName("new_books_question_analyze");
        questionView = new ReadingChoiceView(this);
        questionContainer.addView(questionView);
        // Shows the question at questionIndex, the same analysis mode the Handler uses for later
        // pages.
        questionView.setQuestion(questionSet.questionList.get(questionIndex), true, false);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        progressText.setText((questionIndex + 1) + "/" + resultInfo.questionInfo.questionList.size() + "题");
        descText.setText("出自《" + bookInfo.bookName + "》");
        titleText.setText("第" + chineseNumbers[questionIndex] + "题");

        // Theme type "1" gives the red and yellow buttons; any other value, including null, gives
        // the blue pair.
        prevButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().themeType, "1")
                ? R.drawable.read_btn_red : R.drawable.read_btn_blue);
        nextButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().themeType, "1")
                ? R.drawable.read_btn_yellow : R.drawable.read_btn_light_blue);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Clearing all messages and callbacks means a page change posted just before the view is
        // torn down never runs.
        if (pageHandler != null) {
            pageHandler.removeCallbacksAndMessages(null);
        }
    }
}
