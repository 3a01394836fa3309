/*
 * Runs a timed round of web-rendered questions from the homework passed in arguments and submits
 * the answers. The countdown in shouldTick uses wall-clock time since view creation minus paused
 * spans; recordPauseStart opens a paused span and sendTick closes it. When the timer reaches zero
 * it calls setPaused(true), and onPausedChanged closes any dialogs and starts action 1. onProcess
 * posts the answers built by buildSubmitJson; a result goes to onAnswer, while a failure or a null
 * result opens a retry dialog. A first-run guide of three popups and a purchasable analysis view
 * sit alongside.
 */
package com.cyvorio.rc.modules.play;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.ExamResultInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.analysis.AnalysisFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.unlock.dialog.BuyParserVeryDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.StepView;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmcPlayFragment extends WebQuestionFragment<ExamResultInfo> {

    @AttachViewId(R.id.ib_play_gmc_back)
    private View backButton;
    @AttachViewId(R.id.tv_play_gmc_cost_time)
    private TextView costTimeText;
    @AttachViewId(R.id.stepView)
    private StepView stepView;
    @AttachViewId(R.id.iv_analysis)
    private ImageView analysisButton;
    /**
     * Wall-clock start of the round in milliseconds; -1 until onViewCreatedImpl sets it.
     */
    private long startTime = -1;
    private CommonDialog resultDialog, exitDialog;
    private HomeworkDetail2 homework;
    /**
     * Includes the user name so the guide flag is kept per user; because the field is static, the
     * name is read once, when the class loads.
     */
    private static final String guideKey = "key_boot_play_gmc_question_" + AppUtils.getUserName();
    private String levelName;
    /**
     * Start of an open paused span, or -1 when none is open; only the first recordPauseStart of a
     * span is kept.
     */
    private long pauseStartTime2 = -1;
    /**
     * Total milliseconds of closed paused spans, subtracted from elapsed time in shouldTick.
     */
    private long pausedDuration = 0;

    private int questionIndex = 0;  // 当前第几道题

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The homework must be in the arguments, because onViewCreatedImpl reads
        // homework.questions without a null check.
        homework = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");
        getUIFragmentHelper().playAudio("music/blockade_pay.mp3", true);
        return View.inflate(getActivity(), R.layout.layout_play_gmc, null);
    }

    @Override
    protected boolean isResultShown() {
        return true;
    }

    @Override
    protected boolean isProgressShown() {
        return false;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        questionIndex = getArguments().getInt("bundle_args_gmc_index");
        levelName = getArguments().getString("level");
        backButton.setOnClickListener(clickListener);
        analysisButton.setOnClickListener(clickListener);
        // The countdown measures from this moment.
        startTime = System.currentTimeMillis();
        loadQuestions(0, homework.questions);

        // The step bar is sized only for a non-empty question list, and its first step is marked
        // current.
        if (homework.questions != null && homework.questions.size() > 0) {
            stepView.setStepCount(homework.questions.size());
            stepView.setStatus(0, StepView.Status.STATUS_CURRENT);
        }

        // 展示引导页
        if (PrefsUtils.getBoolean(guideKey, true)) {
            // Opens a paused span that the next sendTick closes and subtracts from elapsed time.
            // The flag is cleared right away so the guide appears only once, 300 ms later.
            recordPauseStart();
            resume();
            PrefsUtils.putBoolean(guideKey, false);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide1();
                }
            }, 300);
        }
    }

    @Override
    protected void onPausedChanged(boolean paused) {
        super.onPausedChanged(paused);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        if (resultDialog != null) {
            resultDialog.dismiss();
        }

        loadData(1, 2);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_play_gmc_back:
                    // finish is overridden below to ask for confirmation first.
                    finish();
                    break;
                case R.id.iv_analysis:
                    AnalyticsUtils.trackEventName("b_sony_grade_level_hint");
                    // If analysis is bought, AnalysisFragment opens for the current question with
                    // the index read from arguments. Otherwise the purchase dialog is shown for
                    // this level, and a later purchase broadcast sets buyAnalysis in
                    // onFriendsDataChange.
                    if (homework.buyAnalysis) {
                        if (getCurrentQuestion() != null) {
                            Bundle b = new Bundle();
                            b.putString("questionId", getCurrentQuestion().questionId);
                            b.putInt("index", questionIndex);
                            AnalysisFragment analysisFragment = newFragment(getActivity(), AnalysisFragment.class);
                            analysisFragment.setArguments(b);
                            showFragment(analysisFragment);
                        }
                    } else {
                        BuyParserVeryDialog dialog = (BuyParserVeryDialog) BaseDialog.createCenterDialog(getActivity(), BuyParserVeryDialog.class, 35);
                        dialog.level = getArguments().getString("level");
                        dialog.show(GmcPlayFragment.this);
                    }
                    break;

                default:
                    break;

            }
        }
    };


    @Override
    protected void onAnswerResult(int index, Question question, String stuAnswer, boolean isRight) {
        super.onAnswerResult(index, question, stuAnswer, isRight);
        if (isRight) {
            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
            stepView.setStatus(index, StepView.Status.STATUS_CORRECT);
        } else {
            getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3", false);
            stepView.setStatus(index, StepView.Status.STATUS_WRONG);
        }
        stepView.setStatus(index + 1, StepView.Status.STATUS_CURRENT);
    }

    @Override
    protected boolean shouldTick() {
        if (homework != null) {
            long costTime = System.currentTimeMillis() - startTime - pausedDuration;
            int mt = 300;
            if (homework.matchTime > 0) {
                mt = homework.matchTime;
            }
            int remaining = (int) (mt - costTime / 1000);
            if (remaining <= 10) {
                // In the last 10 seconds the text colour alternates every 500 ms. For example,
                // costTime 295,600 leaves 5 seconds, and 295,600 / 500 = 591 is odd, so the first
                // colour is used.
                costTimeText.setTextColor(((costTime / 500) % 2 == 1) ? 0xffffa200 : 0xfff9f7ea);
            }
            // At zero the display is pinned to 00:00 and the fragment pauses.
            if (remaining <= 0) {
                costTimeText.setText("00:00");
                setPaused(true);
                return false;
            } else {
                String timeText = TimeFormatUtils.formatTime(remaining);
                costTimeText.setText(timeText);
            }
        } else {
            String timeText = TimeFormatUtils.formatTime(50 * 60);
            costTimeText.setText(timeText);
        }
        return true;
    }

    /**
     * 获取暂停记录
     */
    private void recordPauseStart() {
        if (pauseStartTime2 == -1) {
            pauseStartTime2 = System.currentTimeMillis();
        }
    }


    @Override
    protected void sendTick() {
        // Closes any open paused span and adds its length to pausedDuration; for example, a span
        // opened at 1,000 ms and closed at 4,000 ms adds 3,000 ms.
        super.sendTick();
        if (pauseStartTime2 != -1) {
            pausedDuration += System.currentTimeMillis() - pauseStartTime2;
            pauseStartTime2 = -1;
        }
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        if (action == 1) {
            String paramJson = buildSubmitJson();
            if (TextUtils.isEmpty(paramJson))
                return null;
            String url = ApiUrls.getGmcSubmitUrl();
            RequestBuilder<ExamResultInfo> requestBuilder = new RequestBuilder<ExamResultInfo>();
            return requestBuilder.post(url, null, paramJson, new ExamResultInfo());
        }
        return super.onProcess(action, updateType, objects);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... objects) {
        super.onGet(action, updateType, result, objects);
        // For action 1, a non-null result is handed to onAnswer and a null one opens the retry
        // dialog.
        if (action == 1) {
            if (result != null) {
                onAnswer((ExamResultInfo) result);
            } else {
                showRetryDialog();
            }
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... objects) {
        super.onFail(action, updateType, result, objects);
        // A submit failure is handled only while the activity is alive and not finishing: the
        // content is restored, resume is called and the retry dialog is shown.
        if (action == 1 && getActivity() != null && !getActivity().isFinishing()) {
            showContent();
            resume();
            showRetryDialog();
        }
    }

    @Override
    protected boolean isInterestingMath() {
        return true;
    }

    public void showRetryDialog() {
        // Built once and reused; back presses and outside touches do not close it. Choice 0
        // resubmits with action 1 and any other choice leaves through notifyNext, after which the
        // dialog closes.
        if (resultDialog == null) {
            resultDialog = DialogHelper.showMessageDialog(getActivity(),
                    "", "重新提交", "退出", "答题结果提交失败，请重试！",
                    new DialogHelper.OnDialogItemSelectListener() {

                        @Override
                        public void onItemSelected(BaseDialog baseDialog, int index) {
                            if (index == 0) {
                                loadData(1, 2);
                            } else {
                                notifyNext();
                            }
                            resultDialog.dismiss();
                        }
                    });
            resultDialog.setBackCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
            if (resultDialog.getRootView() != null) {
                // Returns false, so the root view consumes no touches itself.
                resultDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
        // Shown only when not already visible, so repeated failures do not stack it.
        if (resultDialog != null && !resultDialog.isShown()) {
            resultDialog.show(this);
        }
    }

    @Override
    public void finish() {
        // A fresh confirmation dialog is built on each call after a visible one is closed. Choice
        // 0 leaves through notifyNext; any other choice only closes the dialog.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        exitDialog = DialogHelper.showMessageDialog(getActivity(),
                "", "确定", "取消", "确定要放弃本次闯关吗?",
                new DialogHelper.OnDialogItemSelectListener() {

                    @Override
                    public void onItemSelected(BaseDialog baseDialog, int index) {
                        if (index == 0) {
                            notifyNext();
                        }
                        baseDialog.dismiss();
                    }
                });
        exitDialog.show(this);
    }

    /**
     * 获取答题提交json数据
     */
    private String buildSubmitJson() {
        // Stays empty if building throws, and onProcess treats that as nothing to submit.
        String commitResult = "";
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            JSONArray resultArr = new JSONArray();
            if (getAnswerMap() != null) {
                // Only questions with a non-empty answer, a recorded time and a known question are
                // sent; for example, answers {q1: "3", q2: ""} send q1 alone. A missing
                // redoAnswerId is sent as an empty string.
                for (String questionId : getAnswerMap().keySet()) {
                    String answer = getAnswerMap().get(questionId);
                    if (TextUtils.isEmpty(answer)) {
                        continue;
                    }
                    Long spendTime = getTimeMap().get(questionId);
                    if (spendTime == null)
                        continue;
                    Question question = findQuestionById(questionId);
                    if (question == null)
                        continue;
                    JSONObject answerObj = new JSONObject();
                    answerObj.put("questionID", questionId);
                    answerObj.put("answer", answer);
                    String redoAnswerID = question.redoAnswerId == null ? "" : question.redoAnswerId;
                    answerObj.put("redoAnswerID", redoAnswerID);
                    answerObj.put("spendTime", spendTime);
                    resultArr.put(answerObj);
                }
            }
            jsonObject.put("list", resultArr);
            jsonObject.put("transaction", "throughResult");
            jsonObject.put("homeworkID", homework.homeworkId);
            commitResult = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commitResult;
    }

    /**
     * 展示第一个引导界面
     */
    private void showGuide1() {
        View guideView = View.inflate(getActivity(), R.layout.layout_gmc_play_guide1, null);
        int height = DensityUtils.getScreenHeight(getActivity());
        LinearLayout guideLayout = (LinearLayout) guideView.findViewById(R.id.ll_play_gmc_guide1_bottom);
        ViewGroup.LayoutParams lp = guideLayout.getLayoutParams();
        // The bottom area takes 18% of the screen height, for example 345 px on a 1920 px screen.
        lp.height = (int) (height * 0.18f);
        final PopupWindow popupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
        // Tapping anywhere closes this popup and opens the second guide.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showGuide2();
            }
        });
    }

    /**
     * 展示第二个引导界面
     */
    private void showGuide2() {
        View guideView = View.inflate(getActivity(), R.layout.layout_gmc_play_guide2, null);
        int height = DensityUtils.getScreenHeight(getActivity());
        RelativeLayout guideLayout = (RelativeLayout) guideView.findViewById(R.id.rl_play_gmc_guide2_top);
        ViewGroup.LayoutParams lp = guideLayout.getLayoutParams();
        // 79% of the screen height, for example 1,516 px on a 1920 px screen.
        lp.height = (int) (height * 0.79f);
        final PopupWindow popupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
        // Tapping anywhere closes this popup and opens the third guide.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showGuide3();
            }
        });
    }

    /**
     * 展示第三个引导界面
     */
    private void showGuide3() {
        View guideView = View.inflate(getActivity(), R.layout.layout_gmc_play_guide3, null);
        final PopupWindow popupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
        // Closing the last guide calls pause().
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                pause();
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.gmcBuyAnalysisAction.equals(action)) {
            String sectionIdByLevel = intent.getStringExtra(BroadcastActions.gmcSectionIdByLevelKey);
            if (!TextUtils.isEmpty(levelName)) {
                if (TextUtils.isEmpty(sectionIdByLevel) || levelName.equals(sectionIdByLevel)) {
                    homework.buyAnalysis = true;
                }
            }
        }
    }
}
