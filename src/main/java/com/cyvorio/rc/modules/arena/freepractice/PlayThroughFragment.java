/*
 * Runs a timed pass through a homework's questions inside a web question view, then posts the
 * answers. The homework comes from the fragment arguments. When the view is created, a countdown
 * starts and a progress bar is filled with one unit per question; each wrong answer animates the
 * bar down, and a sound marks each answer right or wrong. shouldTick counts down from the
 * homework's match time and pauses the run at zero. A change in pause state closes open dialogs
 * and requests load type 2. onProcess builds the answer JSON and posts it to one of three URLs,
 * chosen by the bundle_args_from argument. A null or failed result opens a retry dialog, and
 * leaving always goes through an exit confirmation.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.os.Bundle;
import com.solsabex.framework.data.DataResponse;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayThroughFragment extends WebQuestionFragment<WipedWrongResult> {

    @AttachViewId(R.id.ib_play_through_back)
    private View backButton;
    @AttachViewId(R.id.tv_play_through_draft)
    private View draftButton;
    @AttachViewId(R.id.tv_play_through_cost_time)
    private TextView costTimeText;
    @AttachViewId(R.id.spb_play_through)
    private ScoreProgressBar progressBar;
    @AttachViewId(R.id.dpv_play_through)
    private DraftPaperView draftPaperView;

    @AttachViewId(R.id.iv_play_through_draft_close)
    private View draftCloseButton;
    @AttachViewId(R.id.tv_play_through_draft_clear)
    private TextView draftClearButton;

    /**
     * Read from the arguments in onCreateViewImpl; it supplies the question list, the match time
     * and the homework id.
     */
    private HomeworkDetail2 homeworkInfo;

    /**
     * Both dialogs are kept in fields so they can be dismissed before a replacement is shown and
     * whenever the pause state changes.
     */
    private CommonDialog retryDialog;
    private CommonDialog exitDialog;

    /**
     * Wall-clock start of the countdown, set just before the questions load; it is -1 until then.
     */
    private long startTimeMillis = -1;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Must be set here, before onViewCreatedImpl reads its question list for the progress bar
        // and the first load.
        homeworkInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");
        getUIFragmentHelper().playAudio("music/blockade_common.mp3", true);
        return View.inflate(getActivity(), R.layout.layout_play_through, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);

        progressBar.setProgressColor(this.getResources().getColor(R.color.color_main));
        progressBar.setBackgroundColor(0xffffffff);
        progressBar.setIsLeft2Right(true);
        // The bar starts full: with 10 questions, max and progress are both 10, and each wrong
        // answer passes a decrease of 1, so three wrong answers bring it down to 7.
        progressBar.setMaxValue(homeworkInfo.questions.size());
        progressBar.setProgress(homeworkInfo.questions.size());

        // The start time is taken right before the questions load, so shouldTick measures from the
        // moment answering can begin.
        startTimeMillis = System.currentTimeMillis();
        loadQuestions(0, homeworkInfo.questions);

        draftPaperView.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean hasPaths) {
                // The clear button uses the full-strength colour only while the sheet holds
                // strokes, and the faded colour when it is empty.
                draftClearButton.setTextColor(hasPaths ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening and closing the draft toggle the same four views in opposite directions: the
            // draft button hides while the sheet and its close and clear buttons show, and the
            // reverse on close.
            switch (v.getId()) {
                case R.id.ib_play_through_back:
                    // This calls the overridden finish, which asks for confirmation instead of
                    // closing.
                    finish();
                    break;
                case R.id.tv_play_through_draft:
                    draftButton.setVisibility(View.GONE);
                    draftPaperView.setVisibility(View.VISIBLE);
                    draftCloseButton.setVisibility(View.VISIBLE);
                    draftClearButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_play_through_draft_clear:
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

    @Override
    protected void onAnswerResult(int index, Question question, String rightAnswer, boolean isRight) {
        super.onAnswerResult(index, question, rightAnswer, isRight);
        if (!isRight) {
            progressBar.animateDecrease(getResources().getColor(com.cyvorio.dotread.R.color.color_main_50), 500, 1);
        }
        if (isRight) {
            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
        } else {
            getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3", false);
        }
    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        // Closes any open exit or retry prompt, then requests load type 2, the same request the
        // retry button resends.
        super.onPausedChanged(isPaused);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        loadDefaultData(2);
    }

    @Override
    protected boolean shouldTick() {
        if (homeworkInfo != null) {
            long nowTimeMillis = System.currentTimeMillis();
            // Remaining seconds are the match time (or 300 when the match time is not positive)
            // minus the whole seconds elapsed. Example: with no match time and 295.4 s elapsed,
            // 295400 / 1000 = 295, so 300 - 295 = 5.
            int remainTime = (int) ((homeworkInfo.matchTime > 0 ? homeworkInfo.matchTime : 5 * 60) - (nowTimeMillis - startTimeMillis) / 1000);
            if (remainTime <= 10) {
                // In the last ten seconds the text colour flips every half second, because elapsed
                // / 500 alternates between even and odd: 295400 ms gives 590 (even) and 295600 ms
                // gives 591 (odd).
                costTimeText.setTextColor((nowTimeMillis - startTimeMillis) / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
            }
            if (remainTime <= 0) {
                costTimeText.setText("00:00");
                // At zero the run is paused and false is returned; every other path returns true.
                setPaused(true);
                return false;
            } else {
                costTimeText.setText(TimeFormatUtils.formatSeconds(remainTime));
            }
        } else {
            // Without homework the display stays at the 300-second default.
            costTimeText.setText(TimeFormatUtils.formatSeconds(5 * 60));
        }
        return true;
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        String url = null;
        String jsonStr = buildSubmitJson();
        DataResponse result = null;
        // buildSubmitJson returns an empty string on any exception. In that case no request is
        // sent and the method returns null.
        if (!TextUtils.isEmpty(jsonStr)) {
            // Class PK is checked before wrong-question mode; any other source posts the ordinary
            // through-result.
            if (isFromClassPk()) {
                url = ApiUrls.getClassThroughResultUrl();
            } else if (isFromWrongQuestions()) {
                url = ApiUrls.getSubmitCtbHomeworkUrl();
            } else {
                url = ApiUrls.getThroughResultUrl();
            }
            result = new RequestBuilder<>().post(url, null, jsonStr, new WipedWrongResult());
        }
        return result;
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        super.onGet(action, type, result, objects);
        // A null result, such as when there was nothing to post, shows the retry dialog in place
        // of a result.
        if (result != null) {
            onAnswer((WipedWrongResult) result);
        } else {
            showRetryDialog();
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse result, Object... objects) {
        // The retry dialog is shown only while the activity exists and is not finishing;
        // showContent first replaces the loading state.
        if (getActivity() != null && !getActivity().isFinishing()) {
            showContent();
            showRetryDialog();
        }
    }

    public void showRetryDialog() {
        // Any earlier retry prompt is dismissed so that only one is on screen.
        if (retryDialog != null && retryDialog.isInited()) {
            retryDialog.dismiss();
        }

        retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int position) {
                // Position 0 resubmits. The other button calls finish, which opens the exit
                // confirmation instead of leaving at once.
                if (position == 0) {
                    loadDefaultData(2);
                } else {
                    finish();
                }
                retryDialog.dismiss();
            }
        });

        if (retryDialog != null && !retryDialog.isShown()) {
            // Tapping outside cannot close the dialog. The touch listener returns false, so
            // touches on the dialog's root view are not consumed here.
            retryDialog.setCanceledOnTouchOutside(false);
            if (retryDialog.getRootView() != null) {
                retryDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
            retryDialog.show(PlayThroughFragment.this);
        }
    }

    /**
     * Back does not close the page right away. It asks for confirmation first, and only
     * "确定" leaves, through notifyNext as the other players do.
     */
    @Override
    public void finish() {
        // A showing exit dialog is dismissed before the new one is built, so repeated back presses
        // replace the prompt instead of stacking it.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }

        // Class PK and wrong-question runs get a plain exit prompt, while other runs ask whether
        // to give up this level.
        String message = (isFromClassPk() || isFromWrongQuestions()) ? "确定退出吗？" : "确定要放弃本次闯关吗?";
        exitDialog = DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消", message,
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        dialog.dismiss();
                        // Only index 0, the confirm button, leaves the page; cancel just closes
                        // the dialog.
                        if (index == 0) {
                            notifyNext();
                        }
                    }
                });
        exitDialog.show(this);
    }

    private boolean isFromClassPk() {
        // Missing arguments count as not class PK; otherwise the string under bundle_args_from
        // decides.
        return getArguments() == null ? false : "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }

    private boolean isFromWrongQuestions() {
        return getArguments() == null ? false : "params_from_wrong".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * Builds one entry per answered question. An answer is skipped if it is empty, has no recorded
     * time, or names a question that findQuestionById cannot find. Example: of three answers, if
     * one is blank and one has no time, the list holds one entry.
     */
    private String buildSubmitJson() {
        String  result = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONArray listArray = new JSONArray();
            if (getAnswerMap() != null) {
                for (String questionId : getAnswerMap().keySet()) {
                    String answer = getAnswerMap().get(questionId);
                    if (TextUtils.isEmpty(answer)) {
                        continue;
                    }
                    Long costTime = getTimeMap().get(questionId);
                    if (costTime == null) {
                        continue;
                    }
                    Question question = findQuestionById(questionId);
                    if (question == null) {
                        continue;
                    }

                    JSONObject answerObject = new JSONObject();
                    answerObject.put("questionID", questionId);
                    answerObject.put("answer", answer);
                    // A missing redo answer id is sent as an empty string rather than left out.
                    answerObject.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                    answerObject.put("spendTime", costTime);

                    listArray.put(answerObject);
                }
            }
            jsonObject.put("list", listArray);
            // Each mode sends its own transaction name. Class PK takes the homework id from the
            // bundle_args_homeworkId argument, and the other two modes use the homework's own id.
            if (isFromClassPk()) {
                jsonObject.put("transaction", "classThroughResult");
                jsonObject.put("homeworkID", "" + getArguments().getString("bundle_args_homeworkId"));
            } else if (isFromWrongQuestions()) {
                jsonObject.put("transaction", "submitCtbHomework");
                jsonObject.put("homeworkID", homeworkInfo.homeworkId);
            } else {
                jsonObject.put("transaction", "throughResult");
                jsonObject.put("homeworkID", homeworkInfo.homeworkId);
            }

            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

}
