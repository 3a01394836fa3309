/*
 * Shows one day's wrong questions for a subject and lets the student correct the uncorrected ones
 * or review the corrected ones. onCreateImpl reads counts and the origin from the arguments;
 * onViewCreatedImpl wires the clicks and starts the first load. onProcess builds that load's
 * request from currentDate and from. onGet fills the summary line and list, or an empty view, and
 * on a refresh-action load opens correction when the first question is uncorrected. A calendar
 * pick or a broadcast in onFriendsDataChange reloads the list. Subclasses swap the subject code,
 * endpoint, titles and event names.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.calendar.CorrectNoteCalendarFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseUnitListFragment;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.english.ExerciseEnglishUnitListFragment;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.dialog.ContentFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.exercise.AutoAttachFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("correctNoteBookDateList")
public class CorrectNoteBookDateListFragment extends AutoAttachFragment implements View.OnClickListener {
    /**
     * 0 here; subclasses set 1 or 2 in onCreateImpl. onClick picks the unit list by it (0, 1,
     * anything else), and it is also passed to the correction dialog, the review player and the
     * calendar.
     */
    public int subjectType = 0;
    CorrectNoteAdapter correctNoteBookListAdapter;
    CorrectNoteListAdapter correctNoteBookListNewAdapter;
    @AttachViewId(com.cyvorio.dotread.R.id.back)
    public ImageView mBack;
    @AttachViewId(com.cyvorio.exercise.R.id.tv_date)
    public TextView mTvDate;
    @AttachViewId(R.id.rl_date_layout)
    public RelativeLayout mDateSelectLayout;
    @AttachViewId(R.id.lv_exercise_correct_note_book_list)
    public RecyclerView mRecyclerView;
    @AttachViewId(R.id.lv_exercise_correct_note_book_list_new)
    public ListView mListView;
    @AttachViewId(R.id.tv_correct_desc)
    public TextView mCorrectDesc;
    @AttachViewId(R.id.to_skip_exercise)
    public LinearLayout mSkipToExercise;
    @AttachViewId(R.id.ll_null_view)
    public LinearLayout mNullView;
    @AttachViewId(R.id.tv_null_desc)
    public TextView mNullDesc;
    @AttachViewId(R.id.tv_null_view_skip_btn)
    public TextView mNullSkipBtn;
    @AttachViewId(R.id.ll_exercise_correct_note_tips)
    public LinearLayout mCorrectNoteTips;

    /**
     * Argument keys read in onCreateImpl. A missing int key leaves its field 0, and a missing
     * origin leaves from null.
     */
    public static String BUNDLE_AGRS_ERROR_NUM = "bundle_args_error_num";
    public static String BUNDLE_AGRS_CORRECT_NUM = "bundle_args_correct_num";
    public static String BUNDLE_AGRS_SUMNUM_NUM = "bundle_args_sum_num";
    public static String BUNDLE_COME_FROM = "bundle_come_from";

    /**
     * Set from every onGet response, including a null one. uMengCount here and in the subclasses
     * reads payStatus from it.
     */
    protected HomeworkDetail2 mOnlineQuestionInfo;

    /**
     * Supplies the progress and max values handed to the correction dialog. It is fetched in
     * onCreateImpl, so goCorrect depends on that having run.
     */
    public ProgressView mManualService;
    public int errorNum;
    public int correctNum;
    public int sumNum;
    /**
     * Compared with "correct_record" as the receiver in onProcess and onGet, so it must be
     * non-null when a load runs or a response arrives.
     */
    public String from;

    /**
     * Sent with every request; starts empty and is replaced by the calendar's pick just before a
     * reload.
     */
    public String currentDate = "";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Runs before any response exists, so on a new instance mOnlineQuestionInfo is null and
        // the open event carries no status.
        uMengCount(1);
        mManualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        if (getArguments() != null) {
            errorNum = getArguments().getInt(BUNDLE_AGRS_ERROR_NUM);
            correctNum = getArguments().getInt(BUNDLE_AGRS_CORRECT_NUM);
            sumNum = getArguments().getInt(BUNDLE_AGRS_SUMNUM_NUM);
            from = getArguments().getString(BUNDLE_COME_FROM);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.correct_note_book_date_list_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mBack.setOnClickListener(this);
        mDateSelectLayout.setOnClickListener(this);
        mSkipToExercise.setOnClickListener(this);
        mNullSkipBtn.setOnClickListener(this);
        // Uses ACTION_REFRESH_QUESTION_LIST, the action onGet checks before opening correction
        // automatically.
        loadData(ACTION_REFRESH_QUESTION_LIST, UPDATE_TYPE_DEFAULT);
        correctNoteBookListNewAdapter = new CorrectNoteListAdapter(getContext(), this);
        mListView.setDividerHeight(0);
        mListView.setAdapter(correctNoteBookListNewAdapter);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // The origin picks the list mode: from = "correct_record" sends "2", anything else sends
        // "1". currentDate selects the day.
        String url = ApiUrls.getMathWrongQuestionListUrl(currentDate, (from.equals("correct_record") ? 2 : 1) + "");
        return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse ret, Object... objects) {
        super.onGet(action, updateType, ret, objects);
        // Cast before the null check. The questions field is read only when the response is
        // present.
        final HomeworkDetail2 questionFromWithInfo = (HomeworkDetail2) ret;
        mOnlineQuestionInfo = questionFromWithInfo;
        // Keeps the response's original list so the retry listener can restore it after goReview
        // replaces questions with a filtered list.
        final List<Question> mResultList = questionFromWithInfo != null ? questionFromWithInfo.questions : null;
        if (questionFromWithInfo != null) {
            mTvDate.setText(questionFromWithInfo.date);
            // A positive total shows the tips and list; zero or less takes the empty-state branch,
            // which also hides the list and the date selector.
            if (questionFromWithInfo.sumNum > 0) {
                mCorrectNoteTips.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mNullView.setVisibility(View.GONE);
                correctNoteBookListNewAdapter.setItems(questionFromWithInfo.questions);
                correctNoteBookListNewAdapter.setOnRetryClickListener(new CorrectNoteListAdapter.OnRetryClickListener() {
                    @Override
                    public void onRetryClick(int position) {
                        // goReview may have replaced questions with a filtered list. Restoring the
                        // full list first keeps position aligned with the adapter's rows. The
                        // row's isCorrect of 1 then picks review; any other value picks
                        // correction.
                        questionFromWithInfo.questions = mResultList;
                        if (questionFromWithInfo.questions.get(position).isCorrect == 1) {
                            goReview(position, questionFromWithInfo);
                        } else {
                            goCorrect(position, questionFromWithInfo);
                        }
                    }
                });
                if ((questionFromWithInfo.sumNum > questionFromWithInfo.correctNum)) {
                    // Example: sumNum 5, correctNum 2 gives "共 3/5" plus the 24-character title,
                    // length 29. The span is [1, 6), so it colours and bolds " 3/5" and the
                    // title's first character.
                    String text = "共 " + (questionFromWithInfo.sumNum - questionFromWithInfo.correctNum) + "/" + questionFromWithInfo.sumNum + getToCorrectTitle();
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8c3f")), 1, spannableString.length() - 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, spannableString.length() - 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mCorrectDesc.setText(spannableString);
                    mSkipToExercise.setVisibility(View.GONE);
                } else {
                    // Reached when every question is corrected, or when correctNum exceeds sumNum.
                    // Example: sumNum 5 gives "5" plus the 25-character title, length 26; the span
                    // [0, 1) covers just the digit. The skip-to-exercise link is shown only in
                    // this case.
                    String text = questionFromWithInfo.sumNum + getPerfectTitle();
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8c3f")), 0, spannableString.length() - 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mCorrectDesc.setText(spannableString);
                    mSkipToExercise.setVisibility(View.VISIBLE);
                }
            } else {
                mCorrectNoteTips.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mNullView.setVisibility(View.VISIBLE);
                mDateSelectLayout.setVisibility(View.GONE);
                // The span [16, 21) covers the line break and the four characters after it.
                SpannableString spannableString = new SpannableString("跟布克一起接受更多挑战、挖出更多\n金币积分 吧");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8c3f")), 16, 21, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mNullDesc.setText(spannableString);
            }
        }

        mDateSelectLayout.setOnClickListener(this);
        mSkipToExercise.setOnClickListener(this);
        mNullSkipBtn.setOnClickListener(this);
        // 首次加载且第一题未改正时直接进入改正
        if (action == ACTION_REFRESH_QUESTION_LIST && questionFromWithInfo != null
                && !questionFromWithInfo.questions.isEmpty() && questionFromWithInfo.questions.get(0).isCorrect == 0) {
            // Any load with ACTION_REFRESH_QUESTION_LIST qualifies. That includes the first load
            // and the correctNotebookDoNext reload, so finishing one correction can reopen
            // correction for the next uncorrected first question.
            goCorrect(0, questionFromWithInfo);
        }
        if (questionFromWithInfo != null && from.equals("correct_record")) {
            // Scrolls to the row whose index equals the uncorrected count; for sumNum 5,
            // correctNum 2 that is row 3.
            mListView.setSelection(questionFromWithInfo.sumNum - questionFromWithInfo.correctNum);
        }
    }

    /**
     * Text length is tied to the 25-character offset in onGet; keep overrides the same length.
     */
    public String getPerfectTitle() {
        return "道数学错题已经全部改正啦，快去看看更多同步好题吧！";
    }

    /**
     * Text length is tied to the 23-character offset in onGet, which assumes 24 characters; keep
     * overrides the same length.
     */
    public String getToCorrectTitle() {
        return "道数学错题等你改正哦，快来巩固练习、提升成绩吧！";
    }

    /**
     * Logs tag 5, then opens a centred correction dialog. The dialog gets mManualService's
     * progress and max, the total and corrected counts, the subject, the tapped position and the
     * whole response, and it is shown with this fragment.
     */
    public void goCorrect(int position, final HomeworkDetail2 questionFromWithInfo) {
        uMengCount(5);
        CorrectNotebookListDialog mCorrectDialog = (CorrectNotebookListDialog) BaseDialog.createCenterDialog(getActivity(),
                CorrectNotebookListDialog.class, 0);
        mCorrectDialog.setData(mManualService.getProgress(), mManualService.getMax(), questionFromWithInfo.sumNum,
                questionFromWithInfo.correctNum, subjectType, position, questionFromWithInfo);
        mCorrectDialog.show(this);
    }

    /**
     * Builds a list of corrected questions starting at the tapped one and wrapping around.
     * Example: four questions with isCorrect [1, 0, 1, 1] and position 2 visit indices 2, 3, 0, 1
     * and keep 2, 3, 0.
     */
    public void goReview(int position, HomeworkDetail2 questionFromWithInfo) {
        List<Question> reviewList = questionFromWithInfo.questions;
        List<Question> temp = new ArrayList<>();
        for (int i = 0; i < reviewList.size(); i++) {
            int temPos = (position + i) % reviewList.size();
            if (reviewList.get(temPos).isCorrect == 1) {
                temp.add(reviewList.get(temPos));
            }
        }
        if (temp.size() > 0) {
            // This overwrites questions on the shared response object; the retry listener restores
            // it before the next tap. Nothing opens when no question is corrected.
            questionFromWithInfo.questions = temp;
            ((MainNavigationFragment) getUIFragmentHelper()).openQuestionPlay(33, subjectType, "params_from_correct_notebook",
                    questionFromWithInfo, new ContentFragment.Callback2() {

                    });
        }
    }

    /**
     * The action onGet treats as a question-list refresh, which is the only action that allows the
     * automatic correction jump.
     */
    public static final int ACTION_REFRESH_QUESTION_LIST = 1;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_date_layout) {
            uMengCount(2);
            // The calendar gets the date currently shown and the subject. Its pick sets
            // currentDate, which the next onProcess reads, and then triggers the reload.
            CorrectNoteCalendarFragment correctNoteCalendarFragment = BaseFragment.newFragment(getContext(), CorrectNoteCalendarFragment.class);
            correctNoteCalendarFragment.setDateListener(new CorrectNoteCalendarFragment.DateSelectListener() {
                @Override
                public void onDateSelected(String date) {
                    currentDate = date;
                    loadDefaultData(2);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("correct_note_book_date_last", mTvDate.getText().toString());
            bundle.putInt("correct_note_book_subject", subjectType);
            correctNoteCalendarFragment.setArguments(bundle);
            showFragment(correctNoteCalendarFragment);
        } else if (v.getId() == R.id.to_skip_exercise
                || v.getId() == R.id.tv_null_view_skip_btn) {
            uMengCount(4);
            // 0 opens ExerciseUnitListFragment, 1 opens the Chinese unit list, and any other value
            // opens the English one.
            if (subjectType == 0) {
                showFragment(BaseFragment.newFragment(getContext(), ExerciseUnitListFragment.class));
            } else if (subjectType == 1) {
                showFragment(BaseFragment.newFragment(getContext(), ExerciseChineseUnitListFragment.class));
            } else {
                showFragment(BaseFragment.newFragment(getContext(), ExerciseEnglishUnitListFragment.class));
            }
        } else if (v.getId() == com.cyvorio.dotread.R.id.back) {
            finish();
        }
    }

    @Override
    public void onFriendsDataChange(Intent wrap) {
        super.onFriendsDataChange(wrap);
        if (wrap != null) {
            if (ActionConstants.correctNotebookDoNext.equals(wrap.getStringExtra(ActionConstants.friendAction))) {
                loadData(ACTION_REFRESH_QUESTION_LIST, 2);
            } else if (ActionConstants.correctNotebookSubmit.equals(wrap.getStringExtra(ActionConstants.friendAction))) {
                loadDefaultData(2);
            }
        }
    }

    /**
     * Handles tags 1, 2, 4 and 5; any other tag sends nothing. Status is mPayStatus minus one,
     * added only once a response with a non-zero payStatus is known (mPayStatus 3 gives "2"). Tag
     * 4 forces "2" when mPayStatus is 4, even with no response yet.
     */
    protected void uMengCount(int tag, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        if (mOnlineQuestionInfo != null && mOnlineQuestionInfo.payStatus != 0) {
            map.put("status", ExerciseHomePageFragment.mPayStatus - 1 + "");
        }
        switch (tag) {
            case 1:
                StatsReporter.sendStats("smaw", map, false);
                break;
            case 2:
                StatsReporter.sendStats("smax", map, false);
                break;
            case 4:
                if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", "2");
                }
                StatsReporter.sendStats("smaz", map, false);
                break;
            case 5:
                StatsReporter.sendStats("smb0", map, false);
                break;
        }
    }
}
