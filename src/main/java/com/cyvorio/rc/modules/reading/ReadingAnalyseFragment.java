/*
 * Shows the questions of a finished exam one at a time, read-only, with previous, next and back
 * buttons. onCreateImpl takes the SectionResultInfo from the arguments and uses its upgradeExam as
 * the question list. onViewCreatedImpl then draws the question at currentIndex and fills in the
 * title and progress text. A button click plays a sound and posts a delayed message to
 * pageHandler, which moves the index within bounds and rebuilds the question view.
 * onDestroyViewImpl drops any pending page messages.
 */
package com.cyvorio.rc.modules.reading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.base.bean.UpgradeExamInfo;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.graded.GradedQuestionChoiceView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class ReadingAnalyseFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(com.cyvorio.dotread.R.id.question_content)
    private LinearLayout contentLayout;

    @AttachViewId(R.id.btn_pre)
    private View preButton;

    @AttachViewId(R.id.btn_next)
    private View nextButton;

    @AttachViewId(R.id.read_back)
    private View backButton;

    @AttachViewId(R.id.reading_title)
    private TextView titleView;

    @AttachViewId(R.id.reading_progress)
    private TextView progressView;

    @AttachViewId(R.id.reading_desc)
    private TextView descView;

    private GradedQuestionChoiceView questionView;

    private final String[] chineseNumbers = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private SectionResultInfo resultInfo;

    private UpgradeExamInfo readingContent;

    private BookInfo bookInfo;

    /**
     * Zero-based position in readingContent.questions2, starting at 0; the title and progress
     * texts show it plus one.
     */
    private int currentIndex;

    /**
     * Bound to the main looper so the view changes run on the UI thread; what 0 steps back, what 1
     * steps forward, and any other value just redraws the current question.
     */
    private Handler pageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no layout to draw into, the message is dropped.
            if (contentLayout == null)
                return;
            switch (msg.what) {
                case 0:
                    // Clamped at the first question, so pressing previous on question 1 only
                    // redraws it.
                    if (currentIndex > 0) {
                        currentIndex--;
                    }
                    break;
                case 1:
                    // Clamped at the last index: with 5 questions the index stops at 4 and the
                    // progress reads "5/5题".
                    if (currentIndex < readingContent.questions2.size() - 1) {
                        currentIndex++;
                    }
                    break;
            }
            // The 1-based number is passed as a decimal string to AppUtils.toChineseNumber, so
            // index 2 becomes the Chinese form of "3".
            titleView.setText("第" + AppUtils.toChineseNumber(currentIndex + 1 + "") + "题");
            // resultInfo.upgradeExam is the same object as readingContent, assigned in
            // onCreateImpl, so this count matches the list being paged.
            progressView.setText((currentIndex + 1) + "/" + resultInfo.upgradeExam.questions2.size() + "题");
            contentLayout.removeAllViews();
            questionView.setFocusable(false);
            // Each page gets a new, non-editable choice view instead of reusing the old one, whose
            // content was removed just above.
            questionView = new GradedQuestionChoiceView(ReadingAnalyseFragment.this);
            questionView.setEditable(false);
            Question question = readingContent.questions2.get(currentIndex);
            View view = questionView.createView(question);
            contentLayout.addView(view);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must hold a SectionResultInfo under "params_result_info"; without the
        // bundle or the key, this line or the next throws a NullPointerException.
        resultInfo = (SectionResultInfo) bundle.getSerializable("params_result_info");
        readingContent = resultInfo.upgradeExam;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_graded_reading_analyse, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        AnalyticsUtils.trackEventName("new_books_question_analyze");

        questionView = new GradedQuestionChoiceView(this);
        questionView.setEditable(false);
        // The first render uses index 0, so an empty questions2 list throws
        // IndexOutOfBoundsException here.
        Question question = readingContent.questions2.get(currentIndex);
        View answerView = questionView.createView(question);
        contentLayout.addView(answerView);

        preButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        progressView.setText((currentIndex + 1) + "/" + resultInfo.upgradeExam.questions2.size() + "题");

        // The source line appears only when bookInfo is set; otherwise the view stays invisible
        // but keeps its layout space.
        if (bookInfo != null) {
            descView.setText("出自《" + bookInfo.bookName + "》");
        } else {
            descView.setVisibility(View.INVISIBLE);
        }
        titleView.setText("第" + AppUtils.toChineseNumber((currentIndex + 1) + "") + "题");
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (pageHandler != null) {
            // Removing queued messages stops a delayed page change from touching the views after
            // they are destroyed.
            pageHandler.removeCallbacksAndMessages(null);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The sound plays at once, but the page change waits 500 ms; several quick taps queue
            // several messages, each moving one step.
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            switch (v.getId()) {
                case R.id.btn_pre:
                    pageHandler.sendEmptyMessageDelayed(0, 500);
                    break;
                case R.id.btn_next:
                    pageHandler.sendEmptyMessageDelayed(1, 500);
                    break;
                case R.id.read_back:
                    finish();
                    break;
            }
        }
    };

}
