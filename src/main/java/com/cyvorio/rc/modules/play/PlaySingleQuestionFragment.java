/*
 * Runs a timed single-question challenge on top of WebQuestionFragment: it loads the homework's
 * questions, counts down the allowed seconds, and lets the player spend or buy answer cards and
 * tip cards on the current question. shouldTick takes startTime and totalPauseTime off the clock,
 * and recordPauseStart with sendTick decides which intervals are left out. The card buttons either
 * send tag-2 requests, whose replies open a PromptDialog, or open an ExchangeCardDialog;
 * updateAnswerState then writes the new counts into homeworkInfo and currentQuestion. Each change
 * of the paused state, including the one set when time runs out, submits the collected answers as
 * tag 1, and a failed submit opens a retry dialog.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.GameResult;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.QuestionCardInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.dialog.PromptDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.play.guidecard.AnalysisCardBootGuide;
import com.cyvorio.rc.modules.play.guidecard.AnswerCardBootGuide;
import com.cyvorio.rc.modules.play.guidecard.GiftCardBootGuide;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaySingleQuestionFragment extends WebQuestionFragment<GameResult> {
    /**
     * Preference key for the first-run guides; being static final, the user name is read once when
     * the class is first initialised and does not follow later changes of user.
     */
    private static final String BOOT_GUIDE_KEY_PREFIX = "key_boot_play_question_" + AppUtils.getUserName();


    @AttachViewId(R.id.ib_play_squestion_back)
    private View backButton;
    @AttachViewId(R.id.tv_play_squestion_cost_time)
    private TextView costTimeText;

    /**
     * Has no click listener here; it serves only as the highlight target of the last first-run
     * guide.
     */
    @AttachViewId(R.id.both)
    private View bothButton;

    @AttachViewId(R.id.iv_play_squestion_answer)
    private View answerButton;

    @AttachViewId(R.id.iv_play_squestion_tips)
    private View tipsButton;

    /**
     * Show the remaining answer-card and tip-card counts, capped at 99 for display or "+" at zero;
     * their background shows whether that card was used on the current question.
     */
    @AttachViewId(R.id.tv_play_squestion_answer_cnt)
    private TextView answerCountText;
    @AttachViewId(R.id.tv_play_squestion_tips_cnt)
    private TextView tipsCountText;

    /**
     * Homework from the arguments; its answerCardNum, tipCardNum and coin drive the card buttons,
     * and updateAnswerState overwrites the two card counts in place.
     */
    private HomeworkDetail2 homeworkInfo;
    /**
     * Question now on screen; its isUseAnswerCard and isUseTipCard flags (1 means used) choose
     * what each card button does, and tag-2 requests use its questionId.
     */
    private Question currentQuestion;

    //开始时间
    private long startTime = -1;
    //开始暂停时间
    private long pauseStartTime = -1;
    //总共暂停时间
    private long totalPauseTime = 0;
    //结束对话框
    private com.cyvorio.rc.modules.base.dialog.CommonDialog quitDialog;
    //重试对话框
    private com.cyvorio.rc.modules.base.dialog.CommonDialog retryDialog;

    private int currentPosition = 0;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Read before the view exists, so onViewCreatedImpl and the tick callbacks find it already
        // set.
        homeworkInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_homework_info");
        getUIFragmentHelper().playMusic("music/blockade_pay.mp3", true);
        return View.inflate(this.getActivity(), R.layout.layout_play_squestion, null);
    }

    @Override
    protected boolean isResultShown() {
        return false;
    }

    @Override
    protected boolean isProgressShown() {
        return false;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backButton.setOnClickListener(clickListener);
        answerButton.setOnClickListener(clickListener);
        tipsButton.setOnClickListener(clickListener);
        // Origin of the countdown; shouldTick measures elapsed time from here, minus the
        // accumulated pause time.
        startTime = System.currentTimeMillis();

        // Hands the whole question list, starting at index 0, to the base class.
        loadQuestions(0, homeworkInfo.questions);

        // Only when at least one question exists does the first one become current and the card
        // counters get their initial text and backgrounds.
        if (homeworkInfo.questions != null && homeworkInfo.questions.size() > 0) {
            currentQuestion = homeworkInfo.questions.get(0);
            updateAnswerState(homeworkInfo.answerCardNum, homeworkInfo.tipCardNum, homeworkInfo.questions.get(0).isUseAnswerCard, homeworkInfo.questions.get(0).isUseTipCard);
        }

        // On the first visit for this key (default true) the flag is cleared at once, so the three
        // chained guides appear only once per key.
        if (PrefsUtils.getBoolean(BOOT_GUIDE_KEY_PREFIX, true)) {
            // Opens an interval left out of the countdown while the guides are up; sendTick later
            // adds it to totalPauseTime, and guideListener calls pause() once the last guide
            // closes.
            recordPauseStart();
            resume();
            PrefsUtils.putBoolean(BOOT_GUIDE_KEY_PREFIX, false);
            showTipsGuide();
        }

    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        super.onPausedChanged(isPaused);
        // Whatever isPaused is, every call closes both dialogs and starts the tag-1 submission.
        if (quitDialog != null) {
            quitDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        loadData(1, 2);
    }

    @Override
    protected void onQuestionChanged(int questionCnt, Question nextQuestion) {
        super.onQuestionChanged(questionCnt, nextQuestion);
        // Keeps currentQuestion in step with the base class, so the card buttons and tag-2
        // requests act on the question being shown.
        currentPosition = questionCnt;
        currentQuestion = nextQuestion;
    }

    @Override
    protected boolean shouldTick() {

        if (homeworkInfo != null) {

            // Default limit of 300 seconds, replaced by matchTime whenever that is positive.
            int allTime = 300 * 1;
            // Elapsed milliseconds with finished pauses removed; an interval still open in
            // pauseStartTime is not subtracted until sendTick folds it in.
            long costTime = System.currentTimeMillis() - startTime - totalPauseTime;
            if (homeworkInfo.matchTime > 0) {
                allTime = homeworkInfo.matchTime;
            }

            // Integer division drops the partial second: with allTime 120 and costTime 115400,
            // 115400 / 1000 is 115, so leftSecond is 5.
            int leftSecond = (int) (allTime - costTime / 1000);
            if (leftSecond <= 10) {
                // In the last ten seconds the colour flips every 500 ms: costTime 115400 gives
                // 230, even, so 0xfff9f7ea; 115600 gives 231, odd, so 0xffffa200.
                costTimeText.setTextColor(costTime / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
            }
            // At zero or below the label is pinned to 00:00, the state is set paused and false is
            // returned instead of true.
            if (leftSecond <= 0) {
                costTimeText.setText(("00:00"));
                setPaused(true);
                return false;
            }

            String time = TimeFormatUtils.formatSeconds(leftSecond);
            costTimeText.setText((time));
        } else {
            // Without homework data the label shows a fixed 300 * 10 = 3000 seconds and ticking
            // goes on.
            String time = TimeFormatUtils.formatSeconds(300 * 10);
            costTimeText.setText((time));
        }
        return true;
    }

    /**
     * Sets the start of a left-out interval only when none is open, so repeated calls before the
     * next sendTick keep the earliest start.
     */
    private void recordPauseStart() {
        if (pauseStartTime == -1) {
            pauseStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void sendTick() {
        super.sendTick();
        // Closes an open interval: with pauseStartTime 10000 and now 14000, 4000 ms is added to
        // totalPauseTime, and -1 marks that no interval is open.
        if (pauseStartTime != -1) {
            totalPauseTime += (System.currentTimeMillis() - pauseStartTime);
            pauseStartTime = -1;
        }
    }

    /**
     * Builds the request for a tag: 1 submits the answers, 2 spends a card on the current question
     * with the card type in args[0], and any other tag goes to the base class.
     */
    @Override
    public DataResponse onProcess(int tag, int updateType, Object... args) {
        DataResponse ent = null;
        if (tag == 1) {
            String answerData = buildAnswerJson();
            // An empty string comes only from an exception in buildAnswerJson; the null response
            // is then met in onGet's tag-1 branch by the retry dialog.
            if (TextUtils.isEmpty(answerData)) {
                ent = null;
            } else {
                String url = ApiUrls.getSasSubmitUrl();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new NameValuePair("data", answerData));
                // Posts the JSON as one form field named data and parses the reply into a
                // GameResult.
                ent = new RequestBuilder<GameResult>().post(url, null, params, new GameResult());
            }
        } else if (tag == 2) {
            // args[0] is the card type (the tips button passes 1, the answer button 2), and the
            // cast needs it to be an Integer.
            String url = ApiUrls.getUsePropUrl(currentQuestion.questionId, ((Integer) args[0]));
            ent = new RequestBuilder<QuestionCardInfo>().get(url, new QuestionCardInfo(), -1);
        } else {
            ent = super.onProcess(tag, updateType, args);
        }
        return ent;
    }

    @Override
    public void onGet(int tag, int updateType, DataResponse result, Object... args) {
        super.onGet(tag, updateType, result, args);
        // For tag 1 a result goes to onAnswer, and a null one asks the player to resubmit.
        if (tag == 1) {
            if (result != null) {
                onAnswer((GameResult) result);
            } else {
                showRetryDialog();
            }
        }
        if (tag == 2) {
            // Counts in the callback come from this reply's cardInfo.nums, not from the
            // onExchanged arguments: type 1 replaces the tip count and type 2 the answer count,
            // while the other count stays as stored in homeworkInfo.
            final QuestionCardInfo cardInfo = (QuestionCardInfo) result;
            final PromptDialog dialog = (PromptDialog) BaseDialog.create(getActivity(), PromptDialog.class, 22);
            final int type = (int) args[0];
            if (dialog != null) {
                dialog.loadContent(type, currentQuestion.questionId);
                dialog.setCallback(new ExchangeListener() {
                    @Override
                    public void onExchanged(int leftAnswerCount, int leftTipCount) {

                        pause();

                        if (type == 1) {
                            updateAnswerState(homeworkInfo.answerCardNum, cardInfo.nums, cardInfo.useAnswerCard, cardInfo.useTipCard);
                        }
                        if (type == 2) {
                            updateAnswerState(cardInfo.nums, homeworkInfo.tipCardNum, cardInfo.useAnswerCard, cardInfo.useTipCard);
                        }

                    }
                });
                dialog.show(this);
            }
            // Runs even when the dialog could not be created, so the left-out interval opens
            // either way.
            recordPauseStart();
            resume();
        }
    }

    @Override
    public void onFail(int tag, int updateType, DataResponse result, Object... args) {
        super.onFail(tag, updateType, result, args);
        // Only a failed submission is handled, and only while the activity is not finishing.
        if (tag == 1) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                showContent();
                showRetryDialog();
            }
        }
    }

    /**
     * One retry dialog is created and reused: the first button repeats the tag-1 submission, the
     * other leaves through notifyNext without a result, and the isShown check keeps it from being
     * shown twice.
     */
    public void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出",
                    "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int position) {
                            if (position == 0) {
                                loadData(1, 2);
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
     * Back does not close the screen directly: it replaces any quit dialog still showing with a
     * new one, and only the first button calls notifyNext, while the other just dismisses.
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
                case R.id.ib_play_squestion_back:
                    finish();
                    break;
                case R.id.iv_play_squestion_answer:
                    AnalyticsUtils.trackEventName("b_aoshu_grade_level_answer");
                    // Three cases: with cards left and none used here, one is spent through a
                    // tag-2 request of type 2; if already used here, the prompt for type 2 reopens
                    // without a request; otherwise the exchange dialog offers cards for coins.
                    if (homeworkInfo.answerCardNum > 0 && currentQuestion.isUseAnswerCard == 0) {
                        loadData(2, 2, 2);
                    } else if (currentQuestion.isUseAnswerCard == 1) {
                        showExchangeDialog(2, currentQuestion.questionId);
                    } else {
                        ExchangeCardDialog dialog = (ExchangeCardDialog) BaseDialog.createCenterDialog(getActivity(), ExchangeCardDialog.class, 20);
                        dialog.updateCoins(homeworkInfo.coin);
                        dialog.showPrice(homeworkInfo.answerCardNum);
                        dialog.setExchangeType(ExchangeCardDialog.ExchangeCardType.EXCHANGE_ANSWER_CARD);
                        // An exchange changes only the counts; the used flags of the current
                        // question are passed back unchanged.
                        dialog.setExchangeListener(new ExchangeListener() {
                            @Override
                            public void onExchanged(int answerCardNum, int tipCardNum) {
                                pause();
                                updateAnswerState(answerCardNum, tipCardNum, currentQuestion.isUseAnswerCard, currentQuestion.isUseTipCard);
                            }
                        });
                        dialog.show(PlaySingleQuestionFragment.this);
                        // Opens a left-out interval while the exchange dialog is up, as the other
                        // dialog paths do.
                        recordPauseStart();
                        resume();
                    }
                    break;
                case R.id.iv_play_squestion_tips:
                    AnalyticsUtils.trackEventName("b_aoshu_grade_level_hint");
                    // Same three cases as the answer button, with card type 1 and the tip counts.
                    if (homeworkInfo.tipCardNum > 0 && currentQuestion.isUseTipCard == 0) {
                        loadData(2, 2, 1);
                    } else if (currentQuestion.isUseTipCard == 1) {
                        showExchangeDialog(1, currentQuestion.questionId);
                    } else {
                        ExchangeCardDialog dialog = (ExchangeCardDialog) BaseDialog.createCenterDialog(getActivity(), ExchangeCardDialog.class, 20);
                        dialog.updateCoins(homeworkInfo.coin);
                        dialog.showPrice(homeworkInfo.tipCardNum);
                        dialog.setExchangeType(ExchangeCardDialog.ExchangeCardType.EXCHANGE_TIPS_CARD);
                        dialog.setExchangeListener(new ExchangeListener() {
                            @Override
                            public void onExchanged(int answerCardNum, int tipCardNum) {
                                pause();
                                updateAnswerState(answerCardNum, tipCardNum, currentQuestion.isUseAnswerCard, currentQuestion.isUseTipCard);
                            }
                        });
                        dialog.show(PlaySingleQuestionFragment.this);
                        recordPauseStart();
                        resume();
                    }
                    break;
            }
        }
    };

    /**
     * Serialises the answers for tag 1; any exception makes it return an empty string, which
     * onProcess turns into a null response.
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
                    // Keys that match no loaded question are skipped.
                    Question question = findQuestionById(key);
                    if (question == null) {
                        continue;
                    }
                    JSONObject objTmp = new JSONObject();
                    objTmp.put("questionID", key);
                    objTmp.put("answer", answer);
                    // A null redo id is sent as an empty string, so the key is always present.
                    objTmp.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                    objTmp.put("spendTime", spendTime);
                    dataAry.put(objTmp);
                }
            }
            // The list is added even when empty, so unless an exception occurs the string is
            // non-empty and the submit request is still made.
            obj.put("list", dataAry);
            obj.put("transaction", "throughResult");
            obj.put("section_id", homeworkInfo.sectionId);
            result = obj.toString();
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the prompt for a card already used on this question; it sends no request and changes
     * no counts.
     */
    private void showExchangeDialog(int type, String questionId) {
        PromptDialog dialog = (PromptDialog) BaseDialog.create(getActivity(), PromptDialog.class, 22);
        if (dialog != null) {
            dialog.loadContent(type, questionId);
            dialog.setCallback(new ExchangeListener() {
                @Override
                public void onExchanged(int answerCardNum, int tipCardNum) {
                    pause();
                }
            });
            dialog.show(this);
        }
        recordPauseStart();
        resume();
    }

    /**
     * Writes the used flags onto currentQuestion and the uncapped counts onto homeworkInfo before
     * capping the local copies for display: 150 answer cards are stored as 150 but shown as 99,
     * and 0 is shown as "+". A flag of 1 gives the used background, any other value the normal
     * one, and currentQuestion must not be null.
     */
    private void updateAnswerState(int answerCardNum, int tipCardNum, int useAnwerCard, int useTipCard) {
        currentQuestion.isUseAnswerCard = useAnwerCard;
        currentQuestion.isUseTipCard = useTipCard;

        if (useAnwerCard == 1) {
            answerCountText.setBackgroundResource(R.drawable.bg_number_used);
        } else {
            answerCountText.setBackgroundResource(R.drawable.bg_number);
        }

        if (useTipCard == 1) {
            tipsCountText.setBackgroundResource(R.drawable.bg_number_used);
        } else {
            tipsCountText.setBackgroundResource(R.drawable.bg_number);
        }

        homeworkInfo.answerCardNum = answerCardNum;
        homeworkInfo.tipCardNum = tipCardNum;
        if (answerCardNum > 99) {
            answerCardNum = 99;
        }
        if (tipCardNum > 99) {
            tipCardNum = 99;
        }
        if (answerCardNum == 0) {
            answerCountText.setText("+");
        } else {
            answerCountText.setText("" + answerCardNum);
        }
        if (tipCardNum == 0) {
            tipsCountText.setText("+");
        } else {
            tipsCountText.setText("" + tipCardNum);
        }
    }

    /**
     * Chains the first-run guides by key: closing play_tip shows the answer guide, closing
     * answer_boot shows the both guide, and closing both_boot calls pause(), ending the sequence
     * begun in onViewCreatedImpl; any other key does nothing.
     */
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String key) {

        }

        @Override
        public void onDismiss(String key) {
            switch (key) {
                case "play_tip":
                    showAnswerGuide();
                    break;
                case "answer_boot":
                    showBothGuide();
                    break;
                case "both_boot":

                    pause();
                    break;
            }
        }
    };

    /**
     * Each guide is posted 500 ms later and anchored on one button; the key given to
     * setGuideListener is what guideListener switches on, so a key renamed in one place must be
     * renamed in the other.
     */
    private void showTipsGuide() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(tipsButton)
                        .setHighlightCorner(180).setHighlightPadding(5)
                        .setGravity(Gravity.LEFT)
                        .addComponent(new AnalysisCardBootGuide()).setGuideListener(guideListener, "play_tip").show(PlaySingleQuestionFragment.this);
            }
        }, 500);
    }

    private void showAnswerGuide() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(answerButton)
                        .setHighlightCorner(180).setHighlightPadding(5)
                        .setGravity(Gravity.LEFT)
                        .addComponent(new AnswerCardBootGuide()).setGuideListener(guideListener, "answer_boot").show(PlaySingleQuestionFragment.this);
            }
        }, 500);
    }

    private void showBothGuide() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(bothButton)
                        .setHighlightCorner(180).setHighlightPadding(5)
                        .setGravity(Gravity.NO_GRAVITY)
                        .addComponent(new GiftCardBootGuide()).setGuideListener(guideListener, "both_boot").show(PlaySingleQuestionFragment.this);
            }
        }, 500);
    }
}
