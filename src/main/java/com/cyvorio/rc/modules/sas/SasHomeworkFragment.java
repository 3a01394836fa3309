/*
 * Runs one homework quiz on top of WebQuestionFragment and submits the answers when done. On view
 * creation it takes the homework, its id and the grade from the arguments. It then finds or
 * creates a cached HomeworkRecord through RestoreService and restores the progress bar, the
 * trailing streak of right answers and the resume position before loading questions from that
 * position. A timer shown by shouldTick adds time elapsed since startMillis to time saved in the
 * record. When the paused state changes, loadDefaultData(2) leads to onProcess, which posts JSON
 * built from in-memory and cached answers. Success or certain failure codes drop the cache entry
 * on a worker HandlerThread, which lives from view creation until onDestroyViewImpl.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.restore.AnswerInfo;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreInfoBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SasHomeworkFragment extends WebQuestionFragment<ExerciseResult> {

    @AttachViewId(R.id.ib_play_homework_back)
    private View backButton;

    @AttachViewId(R.id.tv_play_homework_draft)
    private View draftButton;

    @AttachViewId(R.id.tv_play_homework_cost_time)
    private TextView costTimeView;

    @AttachViewId(R.id.sib_play_homework_progress)
    private ScoreInfoBar progressBar;

    @AttachViewId(R.id.dpv_play_homework)
    private DraftPaperView draftPaper;

    @AttachViewId(R.id.iv_play_homework_draft_close)
    private View draftCloseButton;

    @AttachViewId(R.id.tv_play_homework_draft_clear)
    private TextView draftClearButton;

    /**
     * Must carry a non-null selectedGrade, because onProcess reads its grade for the submit URL.
     */
    private HomeData gradeInfo;

    private String homeworkId;

    private HomeworkDetail2 homework;

    private CommonDialog exitDialog;

    private CommonDialog retryDialog;

    /**
     * Milliseconds already spent in an earlier session, taken from the cached record. It is added
     * to the live elapsed time.
     */
    private long savedCostMillis = 0;

    /**
     * Set just before questions load. Until then it is -1.
     */
    private long startMillis = -1;

    /**
     * Count of consecutive right answers at the end of the restored answer list.
     * getSeriesRightCount reports it.
     */
    private int doneCount = 0;

    protected HomeworkRecord homeworkRecord;

    protected RestoreService answerCacheService;

    /**
     * Runs on its own HandlerThread, so record saves and cache removal happen off the UI thread.
     */
    protected Handler workHandler = null;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        homeworkId = getArguments().getString("bundle_args_homeworkId");
        homework = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");
        // The restore service is looked up from the activity under a custom service name, not a
        // standard system service.
        answerCacheService = (RestoreService) getActivity().getSystemService("com.cyvorio.rc.service_questionRestore");

        gradeInfo = (HomeData)getArguments().getSerializable("bundle_args_online_grade");


        return View.inflate(getActivity(), R.layout.layout_play_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);
        progressBar.setMaxValue(homework.questions.size());

        HandlerThread handlerThread = new HandlerThread("handler_homework");
        handlerThread.start();
        // The looper belongs to the thread started just above. onDestroyViewImpl quits it, which
        // ends the thread.
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleWorkMessage(msg);
            }
        };

        int pos = 0;

        // A cached record for this homework id is reused if one exists. Otherwise a new one is
        // created from the homework. The key "submitHomework" must match the key used in every
        // removeEntry call.
        homeworkRecord = answerCacheService.findEntry("submitHomework", homeworkId);
        if (homeworkRecord == null) {
            homeworkRecord = answerCacheService.createEntry("submitHomework", homework, true);
        }

        if (homeworkRecord != null) {
            savedCostMillis = homeworkRecord.costTime;
        }

        // In match mode the question list is replaced by the current one and the timer starts from
        // zero, ignoring saved time. This is skipped when there is no record.
        if (homework.isMatch && homeworkRecord != null) {
            homeworkRecord.questionList = homework.questions;
            savedCostMillis = 0;
        }

        // Previously answered question ids go to setPaperId before loadQuestions runs, so the base
        // class has them when questions appear.
        if (homeworkRecord != null && homeworkRecord.answerList != null && homeworkRecord.answerList.size() > 0) {
            for (int i = 0; i < homeworkRecord.answerList.size(); i++) {
                setPaperId(homeworkRecord.answerList.get(i).questionId);
            }
        }

        if (homeworkRecord != null) {
            List<AnswerInfo> answerInfoList = homeworkRecord.answerList;
            if (answerInfoList != null) {
                for (int i = 0; i < answerInfoList.size(); i++) {
                    AnswerInfo answerInfo = answerInfoList.get(i);
                    progressBar.setAnswer(i, answerInfo.isRight);
                }
                // Walks backward and stops at the first wrong answer. For example, [right, wrong,
                // right, right] gives doneCount 2, and a last answer that is wrong gives 0.
                for (int i = answerInfoList.size() - 1; i >= 0; i--) {
                    if (answerInfoList.get(i).isRight) {
                        doneCount++;
                    } else {
                        break;
                    }
                }
                // Loading resumes right after the saved answers. For example, with 4 cached
                // answers the first question shown is index 4.
                pos = answerInfoList.size();
                int qsSize = answerInfoList.size();
                if(answerInfoList.size() > 0 && qsSize == homeworkRecord.questionList.size()){
                }
            }
        }

        getUIFragmentHelper().playMusic("music/combat_music.mp3", true);

        if (homework == null || homework.questions == null || homework.questions.isEmpty()) {
            getUIFragmentHelper().getEmptyView().showEmptyMessage("数据为空");
        }

        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean hasPaths) {
                // The clear button uses the white_100 colour while the draft has strokes and
                // white_50 when it is empty.
                draftClearButton.setTextColor(hasPaths ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });

        // Set right before loading questions, so the displayed time counts from here plus
        // savedCostMillis.
        startMillis = System.currentTimeMillis();
        loadQuestions(pos, homework.questions);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workHandler != null) {
            workHandler.getLooper().quitSafely();
        }
    }

    @Override
    protected int getSeriesRightCount() {
        return doneCount;
    }

    @Override
    protected boolean shouldTick() {
        if (homework == null) {
            return false;
        }
        boolean show = true;
        // Example: savedCostMillis 30000 and 45000 ms since start give 75000 ms, which is
        // formatted as 75 seconds. The method returns true whenever homework is non-null.
        long costMillis = System.currentTimeMillis() - startMillis + savedCostMillis;
        String time = TimeFormatUtils.formatDuration((int) (costMillis / 1000));
        costTimeView.setText(time);

        return show;
    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        super.onPausedChanged(isPaused);

        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        if (retryDialog != null) {
            retryDialog.dismiss();
        }

        // Triggers the submit request whenever the paused state changes, in either direction,
        // after closing any open exit or retry dialog.
        loadDefaultData(2);
    }

    @Override
    protected boolean isResultShown() {
        return false;
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        // The action argument is ignored; every request here is the homework submit. If
        // buildSubmitJson fails it returns an empty string, and a null response is returned
        // without any network call.
        String param = buildSubmitJson();
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        String url = ApiUrls.getSubmitHomeworkUrl(homework.homeworkId ,gradeInfo.selectedGrade.grade);

        RequestBuilder<ExerciseResult> requestBuilder = new RequestBuilder<ExerciseResult>();
        return requestBuilder.post(url, null, param, new ExerciseResult());
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        super.onGet(action, type, result, objects);

        showContent();

        // A null result counts as a failed submit and offers a retry instead of showing an answer.
        if (result == null) {
            showRetryDialog();
        } else {
            // The cached record is removed on the worker thread after a successful submit, so
            // reopening this homework starts fresh rather than resuming.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (answerCacheService != null) {
                        answerCacheService.removeEntry("submitHomework", homeworkId);
                    }
                }
            });
            onAnswer((ExerciseResult) result);
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse result, Object... objects) {
        super.onFail(action, type, result, objects);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        // These three raw result codes end the attempt instead of offering a retry. The mapped
        // hint is shown, the cached record is dropped and the screen moves on through notifyNext.
        // Any other failure shows the retry dialog.
        if ("20013".equals(result.getRawResult()) || "20025".equals(result.getRawResult()) || "20000".equals(result.getRawResult())) {
            String errorReason = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorReason);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (answerCacheService != null) {
                        answerCacheService.removeEntry("submitHomework", homeworkId);
                    }
                }
            });
            notifyNext();
        } else {
            showRetryDialog();
        }
    }

    @Override
    protected void onAnswerResult(int index, Question currQuestion, String answer, boolean isRight) {
        super.onAnswerResult(index, currQuestion, answer, isRight);

        // Marks the slot for this question index as right or wrong; the same marks are restored
        // from the cache on view creation.
        progressBar.setAnswer(index, isRight);

        if (isRight) {
            getUIFragmentHelper().playMusic("music/coins_collect_01.mp3", false);
        } else {
            getUIFragmentHelper().playMusic("music/golden_haus_drop_02.mp3", false);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_homework_back:
                    finish();
                    break;
                case R.id.tv_play_homework_draft:
                    draftButton.setVisibility(View.GONE);
                    draftPaper.setVisibility(View.VISIBLE);
                    draftCloseButton.setVisibility(View.VISIBLE);
                    draftClearButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_play_homework_draft_close:
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaper.setVisibility(View.GONE);
                    draftCloseButton.setVisibility(View.GONE);
                    draftClearButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_homework_draft_clear:
                    draftPaper.clear();
                    break;
            }
        }
    };

    /**
     * Message 1 saves the cached record on the worker thread; a null record is ignored.
     */
    private void handleWorkMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (homeworkRecord != null) {
                    homeworkRecord.save();
                    break;
                }
            default:
                break;
        }
    }

    private String buildSubmitJson() {
        String postJson;
        try {
            JSONObject commonParams = ApiUrls.buildCommonParams();
            JSONArray answerArray = new JSONArray();
            if (homework != null && homework.questions != null) {
                for (int i = 0; i < homework.questions.size(); i++) {
                    Question question = homework.questions.get(i);
                    String questionId = question.questionId;
                    // In-memory answers and times from the base class come first. The cached
                    // record is consulted only when the in-memory answer is empty, and then both
                    // answer and cost come from the cache.
                    Long costTime = getTimeMap().get(questionId);
                    String answer = getAnswerMap().get(questionId);
                    if (TextUtils.isEmpty(answer) && homeworkRecord != null) {
                        AnswerInfo answerInfo = homeworkRecord.findAnswer(questionId);
                        if (answerInfo != null) {
                            answer = answerInfo.answer;
                            costTime = answerInfo.cost;
                        }
                    }

                    // Questions missing either an answer or a time are left out of the list. So a
                    // question answered in memory but with no recorded time is not sent.
                    if (answer != null && costTime != null) {
                        JSONObject answerObject = new JSONObject();
                        answerObject.put("questionID", questionId);
                        answerObject.put("answer", answer);
                        // A null redo id is sent as an empty string, so the key is always present.
                        answerObject.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                        answerObject.put("spendTime", costTime);

                        answerArray.put(answerObject);
                    }
                }
            }

            if (isReviseMode()) {
                commonParams.put("transaction", "submitForRevise");
            }
            commonParams.put("homeworkID", homeworkId);
            commonParams.put("version", AccountManager.getVersionCode(App.getInstance()));
            commonParams.put("list", answerArray);
            postJson = commonParams.toString();
        } catch (Exception e) {
            e.printStackTrace();
            postJson = "";
        }
        return postJson;
    }

    private boolean isReviseMode() {
        if (getArguments() == null) {
            return false;
        }
        // Revise mode is on only when the caller set "bundle_args_from" to "params_from_revise".
        // Missing arguments mean normal mode.
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    public void showRetryDialog() {
        if (retryDialog != null && retryDialog.isShown()) {
            retryDialog.dismiss();
        }
        retryDialog = DialogHelper.showMessageDialog(
                getActivity(),
                "",
                "重新提交",
                "退出",
                "答题结果提交失败，请重试！",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int choice) {
                        // Choice 0 resubmits through the same loadDefaultData(2) path. Any other
                        // choice gives up and moves on via notifyNext, keeping the cache entry.
                        if (choice == 0) {
                            loadDefaultData(2);
                        } else {
                            notifyNext();
                        }
                        retryDialog.dismiss();
                    }
                });

        retryDialog.show(this);
    }

    @Override
    public void finish() {
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        String title = "";
        String content = "确定要放弃本次答题吗?";

        // Match homework gets its own title and wording; the choices and their handling stay the
        // same.
        if (homework.isMatch) {
            title = "退出比赛吗？";
            content = "别担心，答题进度将会保存";
        }

        exitDialog = DialogHelper.showMessageDialog(
                getActivity(),
                title,
                "确定",
                "取消",
                content,
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int choice) {
                        if (choice == 0) {
                            AnalyticsUtils.trackEventName("b_homework_back");
                            notifyNext();
                        }
                        dialog.dismiss();
                    }
                });
        exitDialog.show(this);
    }
}
