/*
 * Runs a timed pass through all of a homework's questions, submits each answered question with its
 * spend time, and hands the reply to the base class through onAnswer. A ScoreProgressBar starts
 * full at the question count and loses one step, with a sound, for each wrong answer. shouldTick
 * counts down straight from startTime with no pause accounting, and any change of the paused state
 * dismisses the dialogs and starts the submit request, which onProcess builds whatever the tag. A
 * draft pad can be shown and hidden over the questions, and leaving through notifyNext also tells
 * the puzzle screens to exit.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.sas.PuzzleFragment;
import com.cyvorio.rc.modules.sas.PuzzleNotifier;
import com.cyvorio.rc.modules.sas.SasRecordFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayThroughFragment extends WebQuestionFragment<ExerciseResult> {
    @AttachViewId(R.id.ib_play_through_back)
    private View backButton;
    @AttachViewId(R.id.tv_play_through_draft)
    private View draftButton;
    @AttachViewId(R.id.tv_play_through_cost_time)
    private TextView costTimeText;
    @AttachViewId(R.id.spb_play_through)
    private ScoreProgressBar scoreProgressBar;

    @AttachViewId(R.id.dpv_play_through)
    private DraftPaperView draftPaperView;
    @AttachViewId(R.id.iv_play_through_draft_close)
    private View draftCloseButton;
    @AttachViewId(R.id.tv_play_through_draft_clear)
    private TextView draftClearButton;
    /**
     * Its question list must be present when the view is created, since its size sets up the
     * progress bar; shouldTick alone allows a null value.
     */
    private HomeworkDetail2 homeworkInfo;
    //开始时间
    private long startTime = -1;
    //结束对话框
    private CommonDialog quitDialog;
    //重试对话框
    private CommonDialog retryDialog;

    /**
     * Sent unchanged as throughType in the submission.
     */
    private String homeworkType;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        homeworkInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");
        homeworkType = getArguments().getString("bundle_args_homework_type");
        return View.inflate(this.getActivity(), R.layout.layout_play_through, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().playMusic("music/sas_play_bgm.mp3", true);
        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);

        scoreProgressBar.setProgressColor(getResources().getColor(R.color.color_main));
        scoreProgressBar.setBackgroundColor(0xffffffff);
        scoreProgressBar.setIsLeft2Right(true);
        // Max and progress both equal the question count, so the bar starts full; for example 10
        // questions and three wrong answers leave 7.
        scoreProgressBar.setMaxValue(homeworkInfo.questions.size());
        scoreProgressBar.setProgress(homeworkInfo.questions.size());
        startTime = System.currentTimeMillis();
        loadQuestions(0, homeworkInfo.questions);

        // The clear button's text colour follows whether the pad holds any strokes: the _100 white
        // when it does, the _50 white when it does not.
        draftPaperView.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean hasPath) {
                draftClearButton.setTextColor(hasPath ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });
    }

    @Override
    public void notifyNext() {
        // After the base class moves on, PuzzleNotifier is told to exit, so both the retry and the
        // quit dialog's leave paths reach it.
        super.notifyNext();
        PuzzleNotifier.notifyPuzzleDoExit(this);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{PuzzleFragment.class, SasRecordFragment.class};
    }

    @Override
    protected void onAnswerResult(int totalCnt, Question question, String answer, boolean isRight) {
        super.onAnswerResult(totalCnt, question, answer, isRight);
        // Each wrong answer animates a decrease of 1 over 500 ms; right answers leave the bar
        // unchanged.
        if (!isRight) {
            scoreProgressBar.animateDecrease(getResources().getColor(com.cyvorio.dotread.R.color.color_main_50), 500, 1);
        }

        if (isRight) {
            getUIFragmentHelper().playMusic("music/coins_collect_01.mp3", false);
        } else {
            getUIFragmentHelper().playMusic("music/golden_haus_drop_02.mp3", false);
        }
    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        super.onPausedChanged(isPaused);
        if (quitDialog != null) {
            quitDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        // Starts the submission; onProcess below builds the same request whatever the tag.
        loadDefaultData(2);
    }

    @Override
    protected boolean shouldTick() {
        // Elapsed time is taken straight from startTime, so time spent in dialogs counts against
        // the limit. Example: matchTime 0 keeps 300 s; at 295600 ms, 295600 / 1000 is 295, so 5 s
        // remain, and 295600 / 500 is 591, odd, so the text turns 0xffffa200.
        int allTime = 60*5;
        if (homeworkInfo != null) {
            if (homeworkInfo.matchTime > 0) {
                allTime = homeworkInfo.matchTime;
            }
            long costTime = System.currentTimeMillis() - startTime;
            int leftSecond = (int) (allTime - costTime / 1000);

            if (leftSecond <= 10) {
                costTimeText.setTextColor(costTime / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
            }
            // At zero or below the label is pinned to 00:00, the state is set paused and false is
            // returned.
            if (leftSecond <= 0) {
                costTimeText.setText(("00:00"));
                setPaused(true);
                return false;
            }
            String time = TimeFormatUtils.formatSeconds(leftSecond);
            costTimeText.setText((time));
        } else {
            // Without homework data the label stays at 300 seconds.
            String time = TimeFormatUtils.formatSeconds(60 * 5);
            costTimeText.setText((time));
        }
        return true;
    }

    /**
     * Ignores the tag: each call builds the answer JSON and, when it is non-empty, passes the
     * string itself to post (where the other screen wraps it in a data form field), parsing the
     * reply into an ExerciseResult.
     */
    @Override
    public DataResponse onProcess(int tag, int updateType, Object... args) {
        DataResponse ent = null;
        String answerData = buildAnswerJson();
        if (TextUtils.isEmpty(answerData)) {
            ent = null;
        } else {
            String url = ApiUrls.getThroughResultUrl();
            ent = new RequestBuilder<ExerciseResult>().post(url, null, answerData, new ExerciseResult());
        }
        return ent;
    }

    @Override
    public void onGet(int tag, int updateType, DataResponse result, Object... args) {
        super.onGet(tag, updateType, result, args);
        // A null result, whatever the tag, opens the retry dialog.
        if (result != null) {
            onAnswer((ExerciseResult) result);
        } else {
            showRetryDialog();
        }
    }

    @Override
    public void onFail(int tag, int updateType, DataResponse result, Object... args) {
        // Shows the content view again and the retry dialog, and only while the activity is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            showContent();
            showRetryDialog();
        }
    }

    /**
     * One dialog is created and reused: the first button resends through loadDefaultData(2), and
     * the second leaves through notifyNext, which also makes the puzzle screens exit.
     */
    public void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出",
                    "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int position) {
                            if (position == 0) {
                                loadDefaultData(2);
                            } else {
                                notifyNext();
                            }
                            retryDialog.dismiss();
                        }
                    });
        }
        if (retryDialog != null && !retryDialog.isShown()) {
            retryDialog.show(this);
        }
    }

    /**
     * Back asks for confirmation with a new dialog each time, closing any one still showing; only
     * the first button leaves.
     */
    @Override
    public void finish() {
        if (quitDialog != null && quitDialog.isShown()) {
            quitDialog.dismiss();
        }
        quitDialog = DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消",
                "确定要放弃本次闯关吗?", new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int position) {
                        if (position == 0) {
                            notifyNext();
                        }
                        dialog.dismiss();
                    }
                });
        quitDialog.show(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_through_back:
                    finish();
                    break;
                // Opening the pad hides the draft button and shows the pad with its close and
                // clear buttons; closing reverses all four visibilities.
                case R.id.tv_play_through_draft:
                    draftButton.setVisibility(View.GONE);
                    draftPaperView.setVisibility(View.VISIBLE);
                    draftCloseButton.setVisibility(View.VISIBLE);
                    draftClearButton.setVisibility(View.VISIBLE);

                    break;
                case R.id.tv_play_through_draft_clear:
                    // Removes the strokes only; the pad stays visible.
                    draftPaperView.clear();
                    break;
                case R.id.iv_play_through_draft_close:
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaperView.setVisibility(View.GONE);
                    draftCloseButton.setVisibility(View.GONE);
                    draftClearButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Filters as the single-question screen does: an entry needs a non-empty answer, a recorded
     * spend time and a known question, and any exception yields an empty string, so no request is
     * built.
     */
    private String buildAnswerJson() {
        String result = "";
        try {
            JSONObject obj = ApiUrls.buildCommonParams();
            JSONArray dataAry = new JSONArray();
            if (getAnswerMap() != null) {
                for (String key : getAnswerMap().keySet()) {
                    String answer = getAnswerMap().get(key);
                    if (TextUtils.isEmpty(answer)) {//只上报有答案的
                        continue;
                    }
                    Long spendTime = getTimeMap().get(key);
                    if (spendTime == null) {
                        //如果时间未知，则不处理
                        continue;
                    }
                    Question question = findQuestionById(key);
                    if (question == null) {
                        continue;
                    }
                    JSONObject objTmp = new JSONObject();
                    objTmp.put("questionID", key);
                    objTmp.put("answer", answer);
                    objTmp.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                    objTmp.put("spendTime", spendTime);
                    dataAry.put(objTmp);
                }
            }
            obj.put("list", dataAry);
            obj.put("transaction", "throughResult");
            // Identifies the run by homework id, run type and grade instead of a section id.
            obj.put("homeworkID", homeworkInfo.homeworkId);
            obj.put("throughType", homeworkType);
            // The grade comes from a per-user preference key with null as default; Android's
            // JSONObject.put removes the key for a null value, so the field is left out when no
            // grade is stored.
            obj.put("grade", PrefsUtils.getString("sp_args_grade_id"+ AppUtils.getUserName(), null));
            result = obj.toString();
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }
}
