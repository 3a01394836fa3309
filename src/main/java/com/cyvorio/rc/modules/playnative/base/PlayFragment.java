/*
 * Runs a question-answering screen over a list of Question beans, one question at a time.
 * showQuestion builds an AnswerableQuestion view for the question's type and places it in the
 * question area. Whenever that view reports a new active blank through questionIndexListener, the
 * keyboard below is resolved and swapped, and key presses flow back through keyDownListener into
 * the view. Submitting, from the next button or the view's own next callback, records answer text,
 * score and pause-free duration by question id, then advances until onAllQuestionsDone. Several
 * steps are overridable hooks that do little here, and loadQuestionList needs onViewCreatedImpl to
 * have run first because it uses the handler and containers set up there.
 */
package com.cyvorio.rc.modules.playnative.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.commons.BlockFactory.EditMode;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.CompareKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.DegenerateKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.EnglishKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.ExtendedKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.FormulaKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.JudgeKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.commons.player.keyboard.NumberKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.OperatorKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.SoundKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.VariableKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.player.question.ArrangeAnswerView;
import com.cyvorio.rc.commons.player.question.BlankFillView;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.ConnectLineView;
import com.cyvorio.rc.commons.player.question.EquationQuestionView;
import com.cyvorio.rc.commons.player.question.FillBlankQuestionView;
import com.cyvorio.rc.commons.player.question.QuestionSolveView;
import com.cyvorio.rc.commons.player.question.ReadingArticleView;
import com.cyvorio.rc.commons.player.question.SentenceBlankView;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.question.WordBlankView;
import com.cyvorio.rc.commons.service.SpeechEngineController;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.graded.GradedQuestionChoiceView;
import com.cyvorio.rc.modules.homework.HandwriteGuideFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.keyboard.HwrKeyBoard;
import com.cyvorio.rc.modules.playnative.base.question.BaseVoiceQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.EnglishVoiceListView;
import com.cyvorio.rc.modules.playnative.base.question.ListeningSortQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.NewWordQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.ReadQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.dotread.ChoiceNativePlayer;
import com.cyvorio.rc.modules.playnative.questionimage.QuestionImageTask;
import com.cyvorio.rc.modules.reading2.SelectedReadingView;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BeanConverter;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题页面
 */
public class PlayFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * 当前题目index
     */
    protected int currentIndex = 0;
    /**
     * 当前子题index
     */
    protected int currentSubIndex = 0;

    /**
     * 当前键盘类型
     */
    protected int keyboardType = 7;

    /**
     * 开始时间
     */
    protected long startTime = SystemClock.elapsedRealtime();

    /**
     * Exposed through getHomeworkType.
     */
    protected int homeworkType;

    /**
     * 作业id
     */
    protected String homeworkId;
    // 题目区域
    protected RelativeLayout questionContainer;
    // 键盘区域
    protected RelativeLayout keyboardContainer;
    // 下一题
    protected TextView nextButton;
    // 预览
    protected TextView previewButton;
    // 预览按钮分隔线
    protected View divider;
    // 手写
    protected ImageButton hwrButton;
    // 手写键盘按钮分隔线
    protected View hwrDivider;
    //下一题控件
    protected View nextContainer;


    /**
     * 当前答题view
     */
    protected AnswerableQuestion answerView;

    /**
     * 当前keyboard
     */
    protected KeyBoard keyboard;

    /**
     * One handwriting keyboard, created lazily and reused for every question; clearGesture wipes
     * its strokes on each index change.
     */
    protected HwrKeyBoard hwrKeyboard;

    /**
     * 题目列表
     */
    protected List<Question> questionList;

    /**
     * 当前题开始答题时间
     */
    protected long answerStartTime;
    // 文本材料题的答题view
    protected ReadingArticleView graphQuestionView;

    /**
     * Reading view for type-13 material with readingTag 3; built in createQuestionView and reused
     * by the preview button and attachQuestionView.
     */
    protected SelectedReadingView reviseView;

    /**
     * 是否开启城乡键盘切换
     */
    protected boolean cityKeyboardEnabled;

    /**
     * 是否展示手写键盘引导页
     */
    protected boolean handwritingGuideShown;

    /**
     * 是否使用手写键盘作为默认键盘
     */
    protected boolean useHwrKeyboard;

    /**
     * 答案
     */
    protected HashMap<String, String> answers = new HashMap<>();
    /**
     * 答题时间
     */
    protected HashMap<String, Long> answerDurations = new HashMap<>();
    /**
     * 题目分数
     */
    protected HashMap<String, Integer> answerScores = new HashMap<>();
    // 定时器
    protected Handler uiHandler = null;

    /**
     * Handed to most question views when they are created, so setQuestionInfo must run before
     * showQuestion for it to take effect.
     */
    protected EditMode questionInfo;

    /**
     * Image task over the questions still to be shown; cancelled when the view is destroyed.
     */
    protected QuestionImageTask countdownTimer = null;

    /**
     * Host notified when arguments are ready, when data is loaded and when voice is released.
     */
    protected PlayHost hostCallback;

    /**
     * Extra listener told about index changes after the keyboard for the new blank has been
     * settled.
     */
    private AnswerableQuestion.OnIndexChangeListener externalIndexListener;
    // 键盘的key被按下
    protected KeyBoard.KeyDownListener keyDownListener = new KeyBoard.KeyDownListener() {
        // Routes one key from whichever keyboard is showing into the current answer view.
        @Override
        public void onKeyDown(String key) {
            // Keys that arrive before any question view exists are dropped.
            if (answerView == null) {
                return;
            }

            // The second argument to setResult is false only for a non-handwriting keyboard of
            // type 5, 1, 10, 8, 11 or 12; for example the compare keyboard (3) passes true and the
            // number keyboard (5) passes false.
            boolean flag = false;
            if (keyboardType == 5
                    || keyboardType == 1
                    || keyboardType == 10
                    || keyboardType == 8
                    || keyboardType == 11
                    || keyboardType == 12) {
                flag = true;
            }

            // Handwriting input is first passed through handlingSpecialCharacter with the current
            // keyboard type, and always passes true to setResult.
            boolean appendKey = keyboard instanceof HwrKeyBoard;
            String keyContent = key;
            if (appendKey) {
                keyContent = ((HwrKeyBoard) keyboard).handlingSpecialCharacter(key, keyboardType);
            }
            answerView.setResult(keyContent, appendKey || !flag);
        }
    };
    // 题目索引改变
    protected AnswerableQuestion.OnIndexChangeListener questionIndexListener = new AnswerableQuestion.OnIndexChangeListener() {
        // Called by the answer view when its active blank or step changes: index is the blank,
        // subIndex the step inside a type-10 question, answered whether the current one is filled.
        // It relabels and recolours the next button, resolves and if needed rebuilds the keyboard,
        // notifies the external listener and restarts handwriting counting.
        @Override
        public void onIndexChanged(final int index, final int subIndex, final boolean answered) {
            Logger.e("playIndex", "onIndexChange, index: " + index + ",subIndex: " + subIndex
                    + ", mCurrentIndex:" + currentIndex);
            // Reports that arrive after currentIndex has moved past the end of the list are
            // ignored.
            if (currentIndex < questionList.size()) {
                Logger.d("playAnswer", "index: " + index);
                currentSubIndex = subIndex;
                // Labels: on the last question an answered blank offers submit, elsewhere next
                // question. Type 10 offers next step instead while its current step is not marked
                // end, and type 13 shows the answer or revise label from getReviseParam whatever
                // the answered flag says.
                Question question = getQuestion(currentIndex);
                // 处理下一题按钮
                if (currentIndex == questionList.size() - 1) {
                    if (question.questionType == 10) {
                        if (question.problemSolvingInfo.stepQuestions.get(currentSubIndex).end) {
                            nextButton.setText(answered ? "完成提交" : "下一空");
                        } else {
                            nextButton.setText(answered ? "下一问" : "下一空");
                        }
                    } else if (question.questionType == 13){
                        if (TextUtils.equals("params_from_revise", getReviseParam())) {
                            nextButton.setText("订正题目");
                        } else {
                            nextButton.setText("作答题目");
                        }
                    }else if (question.questionType == 31){
                        nextButton.setText(answered ? "完成提交" : "下一空");
                    }else {
                        nextButton.setText(answered ? "完成提交" : "下一空");
                    }
                } else {
                    if (question.questionType == 10) {
                        if (question.problemSolvingInfo.stepQuestions.get(currentSubIndex).end) {
                            nextButton.setText(answered ? "下一题" : "下一空");
                        } else {
                            nextButton.setText(answered ? "下一问" : "下一空");
                        }
                    } else if (question.questionType == 13) {
                        if (TextUtils.equals("params_from_revise", getReviseParam())) {
                            nextButton.setText("订正题目");
                        } else {
                            nextButton.setText("作答题目");
                        }
                    } else {
                        nextButton.setText(answered ? "下一题" : "下一空");
                    }
                }
                // Answered selects white text on the filled next background; unanswered uses the
                // main colour on the blank background.
                nextButton.setTextColor(answered ?
                        Color.WHITE : getResources().getColor(R.color.color_main));
                nextButton.setBackgroundResource(answered ?
                        R.drawable.ic_play_common_next :
                        R.drawable.ic_play_common_next_blank_bg);

                // Index -1 means no blank is active: the keyboard area is emptied and the type set
                // to 7, which createKeyboard turns into no keyboard, so the next real blank
                // rebuilds.
                if (index == -1) {
                    keyboardContainer.removeAllViews();
                    keyboardType = 7;
                } else {
                    // For a type-10 question the keyboard follows the current step, so a temporary
                    // Question is built from that step's type, answers, options and text;
                    // extraText from the view's step info replaces it when non-empty. The
                    // handwriting listener below captures this temporary question.
                    if (question.questionType == 10) {
                        HashMap<Integer, QuestionSolveView.StepInfo> allStepInfo = new HashMap<>();
                        if (answerView instanceof QuestionSolveView) {
                            allStepInfo = ((QuestionSolveView) answerView).getStepInfo();
                        }
                        Question2 info = question.problemSolvingInfo.stepQuestions.get(currentSubIndex);
                        question = new Question();
                        question.questionType = info.questionType;
                        question.subject = 0;
                        question.rightAnswers = info.rightAnswerItems;
                        question.options = info.questionItems;
                        question.needsReview = info.needsReview;
                        question.extraText = info.originText;
                        if(allStepInfo.size() > 0 && !TextUtils.isEmpty(allStepInfo.get(info.questionNo).extraText)) {
                            question.extraText = allStepInfo.get(info.questionNo).extraText;
                        }
                    }
                    // The blank index is also the blankId used to pick the keyboard, so each blank
                    // of a fill question can get a different keyboard.
                    int keyboardType = resolveKeyboardType(question, index);
                    boolean recreateView = shouldRecreateView(keyboardType);
                    // Rebuild when the type changes, every time for choice type 9 (its keys come
                    // from the question's options), or when the answer view wants to host the
                    // keyboard itself.
                    if (keyboardType != PlayFragment.this.keyboardType
                            || keyboardType == 9
                            || recreateView) {
                        keyboardContainer.removeAllViews();
                        keyboard = createKeyboard(keyboardType, question);
                        // Handwriting is offered only when every question has homeworkType 0, the
                        // question allows a keyboard, the per-user city keyboard flag is on and
                        // the resolved keyboard is compare, operator or number; otherwise the
                        // toggle and its divider are hidden.
                        if (allQuestionsEnabled() && question.showKeyboard
                                && cityKeyboardEnabled
                                && (keyboardType == 3
                                || keyboardType == 4
                                || keyboardType == 5)) {
                            // With handwriting preferred the shared handwriting keyboard replaces
                            // the one just built. If the guide is enabled and not yet finished for
                            // this user, the guide opens at its saved position and the clocks
                            // pause until guideListener resumes them.
                            if (useHwrKeyboard) {
                                if (hwrKeyboard == null) {
                                    hwrKeyboard = new HwrKeyBoard(getContext());
                                }
                                keyboard = hwrKeyboard;
                                if (handwritingGuideShown && !PrefsUtils.getBoolean("finish_guide" + AppUtils.getUserId(), false)) {
                                    int flag = PrefsUtils.getInt("guide_position" + AppUtils.getUserId(), 0);
                                    HandwriteGuideFragment fragment = newFragment(getActivity(),
                                            HandwriteGuideFragment.class);
                                    fragment.setGuideIndex(flag);
                                    fragment.setResultListener(guideListener);
                                    showFragment(fragment);
                                    pauseTimer();
                                }
                                hwrButton.setSelected(true);
                            } else {
                                hwrButton.setSelected(false);
                            }
                            hwrButton.setVisibility(View.VISIBLE);
                            hwrDivider.setVisibility(View.VISIBLE);
                        } else {
                            hwrButton.setVisibility(View.GONE);
                            hwrDivider.setVisibility(View.GONE);
                        }
                        if (keyboard != null) {
                            keyboard.setKeyDownListener(keyDownListener);
                            View keyboardView = keyboard.getView();
                            // When shouldRecreateView returned true the keyboard view goes into
                            // the answer view; otherwise it fills the width of the keyboard area.
                            if (recreateView) {
                                answerView.attachView(keyboardView);
                            } else {
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                keyboardContainer.addView(keyboardView, layoutParams);
                            }
                            // The stored type changes only when a keyboard was built, so resolving
                            // to 7 keeps the previous value.
                            PlayFragment.this.keyboardType = keyboardType;
                        }
                    }
                    // The external listener hears about the change only after the keyboard has
                    // been settled, and never for index -1.
                    if (externalIndexListener != null) {
                        externalIndexListener.onIndexChanged(index, subIndex, answered);
                    }
                    // Each index change starts a fresh handwriting count; gestures count only when
                    // the question has exactly one right answer, and submitCurrentAnswer reports
                    // and clears the total.
                    if (keyboard != null && keyboard instanceof HwrKeyBoard) {
                        HwrKeyBoard hwrKB = (HwrKeyBoard) keyboard;
                        hwrKB.clearGesture();
                        mWriteCount = 0;

                        final Question questionFinal = question;
                        hwrKB.setOnGesturePerformedListener(new HwrKeyBoard.OnGesturePerformedListener() {
                            @Override
                            public void OnGesturePerformed() {
                                if (questionFinal.rightAnswers.size() == 1) {
                                    mWriteCount++;
                                }
                                Logger.d("playHwr", "onGesturePerformed mWriteCount - " + mWriteCount);
                            }
                        });
                    }
                }
            }
        }
    };
    // 下一题
    protected AnswerableQuestion.OnNextClickListener nextClickListener = new AnswerableQuestion.OnNextClickListener() {
        // Next requested by the answer view itself.
        @Override
        public void onNextClick() {
            // Ignored once the fragment is detached, since submitting plays audio and touches
            // views.
            if(isAdded()) {
                submitCurrentAnswer();
            }
        }
    };
    /**
     * Handles the preview, next and handwriting buttons bound in onViewCreatedImpl.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_play_common_preview:// 预览
                    // For a sub-question of a type-13 reading material, preview replaces the
                    // question with the article and drops the keyboard; for any other question the
                    // button goes to the previous question.
                    Question question = getQuestion(currentIndex);
                    if (question != null
                            && question.parentQuestion != null
                            && (question.parentQuestion.questionType == 13)) {
                        if (questionContainer != null) {
                            questionContainer.removeAllViews();
                            keyboardContainer.removeAllViews();
                            keyboardType = 7;
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                            // readingTag 3 on the current sub-question selects the
                            // SelectedReadingView, made once and reused; other tags use the
                            // ReadingArticleView. setIsInit(false) marks the view as a preview,
                            // which the next button checks to return to the question.
                            if (getQuestion(currentIndex).readingTag == 3) {
                                if(reviseView == null) {
                                    reviseView = new SelectedReadingView(PlayFragment.this);
                                    reviseView.setQuestionList(questionList);
                                }
                                reviseView.setIsInit(false);
                                if (TextUtils.equals("params_from_revise", getReviseParam())) {
                                    reviseView.setIsRevise(true);
                                } else {
                                    reviseView.setIsRevise(false);
                                }
                                questionContainer.addView(reviseView.createView(getQuestion(currentIndex).parentQuestion), params);
                                Logger.d("updateQuestionList", "tv_play_common_preview");
                            } else {
                                if (graphQuestionView == null) {
                                    graphQuestionView = new ReadingArticleView(getContext());
                                }
                                graphQuestionView.setIsInit(false);
                                if (TextUtils.equals("params_from_revise", getReviseParam())) {
                                    graphQuestionView.setIsRevise(true);
                                } else {
                                    graphQuestionView.setIsRevise(false);
                                }
                                // The article gets content, index, picture, summary background,
                                // tag and title from the parent question, and one blank per
                                // sub-question.
                                ReadingArticleView.ArticleData articleData = new ReadingArticleView.ArticleData();
                                Question articleQuestion = getQuestion(currentIndex).parentQuestion;
                                articleData.content = articleQuestion.question;
                                articleData.index = articleQuestion.readingIndex;
                                articleData.imageUrl = articleQuestion.readingPicture;
                                articleData.bgUrl = articleQuestion.readingSummary;
                                articleData.labelType = articleQuestion.readingTag;
                                articleData.title = articleQuestion.readingTitle;
                                articleData.blankCount = articleQuestion.subQuestions.size();

                                questionContainer.addView(graphQuestionView.createView(articleData), params);
                            }

                            // While previewing, the next button is styled active and labelled to
                            // go back to answering or revising; preview and its divider hide.
                            nextButton.setTextColor(Color.WHITE);
                            nextButton.setBackgroundResource(R.drawable.bg_play_common_next_question);
                            nextButton.setEnabled(true);
                            previewButton.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            if (TextUtils.equals("params_from_revise", getReviseParam())) {
                                nextButton.setText("订正题目");
                            } else {
                                nextButton.setText("作答题目");
                            }
                        }
                    } else {
                        goToPreviousQuestion();
                    }
                    break;
                case R.id.tv_play_common_next:// 下一题
                    // If the article is showing as a preview (isInitialized false), next redraws
                    // the current question instead of submitting; an article created as the
                    // question itself submits. After a SelectedReadingView preview the next button
                    // is also made visible again.
                    if (questionContainer.getChildAt(0) instanceof
                            ReadingArticleView) {
                        if (!graphQuestionView.isInitialized()) {
                            showQuestion(currentIndex);
                        } else {
                            submitCurrentAnswer();
                        }
                    } else if (questionContainer.getChildAt(0) instanceof SelectedReadingView) {
                        if (!reviseView.isInitialized()) {
                            showQuestion(currentIndex);
                            showNextButton();
                        } else {
                            submitCurrentAnswer();
                        }
                    } else {
                        submitCurrentAnswer();
                    }
                    break;
                // Switches between the handwriting keyboard and the keyboard for the current
                // keyboardType. Turning handwriting on may open the guide first; then the keyboard
                // is unchanged here and guideListener makes the switch. Every path rebinds the key
                // listener and replaces the keyboard area.
                case R.id.tv_play_common_hwr:

                    // 手写键盘
                    if (keyboard instanceof HwrKeyBoard) {
                        keyboard = createKeyboard(keyboardType, getQuestion(currentIndex));
                        hwrButton.setSelected(false);
                        useHwrKeyboard = false;
                        // Stats event for switching handwriting off; 976 below is sent for the
                        // switch-on path, including when the guide opens.
                        StatsReporter.sendStats("977", null, true);
                    } else {
                        if (!PrefsUtils.getBoolean("finish_guide" + AppUtils.getUserId(), false) && handwritingGuideShown) {
                            int flag = PrefsUtils.getInt("guide_position" + AppUtils.getUserId(), 0);
                            HandwriteGuideFragment fragment = newFragment(getActivity(), HandwriteGuideFragment.class);
                            fragment.setGuideIndex(flag);
                            fragment.setResultListener(guideListener);
                            showFragment(fragment);
                            pauseTimer();
                        } else {
                            if (hwrKeyboard == null) {
                                hwrKeyboard = new HwrKeyBoard(getContext());
                            }
                            keyboard = hwrKeyboard;
                            hwrButton.setSelected(true);
                            useHwrKeyboard = true;
                        }
                        StatsReporter.sendStats("976", null, true);
                    }
                    keyboard.setKeyDownListener(keyDownListener);
                    setKeyboardView(keyboard.getView());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Disables swipe and the title bar for this screen before views are built.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        // Timer messages run on the main thread, so handleTimerMessage may touch views;
        // scheduleTick needs this handler to exist.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };

        questionContainer = (RelativeLayout) view.findViewById(R.id.rl_play_common_question_none);
        keyboardContainer = (RelativeLayout) view.findViewById(R.id.rl_play_common_keyboard);
        nextButton = (TextView) view.findViewById(R.id.tv_play_common_next);
        previewButton = (TextView) view.findViewById(R.id.tv_play_common_preview);
        hwrButton = (ImageButton) view.findViewById(R.id.tv_play_common_hwr);
        divider = view.findViewById(R.id.divide);
        hwrDivider = view.findViewById(R.id.hwr_divide);
        nextContainer = view.findViewById(R.id.ll_play_common_next);

        nextButton.setOnClickListener(buttonClickListener);
        previewButton.setOnClickListener(buttonClickListener);
        hwrButton.setOnClickListener(buttonClickListener);
        // Starts selected; the actual handwriting choice comes from preferences below and is
        // applied when the first keyboard is built.
        hwrButton.setSelected(true);

        // Per-user preferences, keyed by name plus user id: defaultKeyboard 1 selects handwriting,
        // and two flags enable the city keyboard switch and the handwriting guide; all default to
        // off.
        useHwrKeyboard = PrefsUtils.getInt("defaultKeyboard" + AppUtils.getUserId(), 0) == 1;
        cityKeyboardEnabled = PrefsUtils.getBoolean("isKeyboardShowCity" + AppUtils.getUserId(), false);
        handwritingGuideShown = PrefsUtils.getBoolean("isShowHandwritingGuide" + AppUtils.getUserId(), false);

        // The host hears the arguments are ready only after views and preferences are set, so it
        // can call loadQuestionList from there.
        if(hostCallback != null) {
            hostCallback.onArgumentsReady(getArguments());
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the tick, the image task and the voice listener so none of them reach destroyed
        // views.
        cancelTick();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        unregisterVoiceBus();
    }

    protected void setQuestionInfo(EditMode info) {
        questionInfo = info;
    }

    /**
     * 装载题目
     * 
     * @param index
     *            当前索引
     * @param list
     *            题目
     */
    protected void loadQuestionList(int index, List<Question> list) {
        // A null list is ignored and leaves all state unchanged.
        if (list != null) {
            questionList = list;
            // The image task covers only questions from index onward; for example index 3 of 10
            // passes questions 3 to 9.
            if (index < questionList.size()) {
                countdownTimer = new QuestionImageTask(questionList.subList(index, questionList.size()));
                countdownTimer.start();
            }

            if (index < list.size()) {
                registerVoiceBus(list);
            }

            showQuestion(index);
            // Both the per-question clock and the session clock restart here, after the first
            // question has been shown; the tick waits while a guide that it opened pauses the clock.
            answerStartTime = SystemClock.elapsedRealtime();
            startTime = answerStartTime;
            if (!mIsPaused) {
                scheduleTick();
            }
        }
    }

    /**
     * Swaps in a new list and shows index without restarting the clocks, the image task or the
     * voice listener; the tick is scheduled even while paused.
     */
    protected void resetQuestionList(int index, List<Question> list){
        if(list != null){
            questionList = list;
            showQuestion(index);
            scheduleTick();
        }
    }

    /**
     * 返回题目
     * 
     * @param index
     *            当前索引
     * @return 题目
     */
    protected Question getQuestion(int index) {
        // Returns null for any index at or past the end, which callers such as the preview button
        // check.
        return index >= questionList.size() ? null : questionList.get(index);
    }

    /**
     * 去上一题
     */
    protected void goToPreviousQuestion() {
        // Delegates to showPreviousQuestion; a subclass can override either.
        showPreviousQuestion();
    }
    /**
     * 提交答案
     */
    protected void submitCurrentAnswer() {
        // Handwriting gestures counted since the last index change are reported once, as event
        // 1199 with the count, and cleared before the answer is handled.
        if (mWriteCount > 0) {
            Logger.d("playHwr", "BoxLogUtils.onEvent " + mWriteCount);
            HashMap<String, String> stats = new HashMap<>();
            stats.put("androidCount", "" + mWriteCount);
            StatsReporter.sendStats("1199", stats, true);
            mWriteCount = 0;
        }
        final AnswerableQuestion answerQuestion = answerView;
        try {
            if (answerQuestion != null) {
                // When validate returns false the answer is taken as final: the view is reset, its
                // answer, correctness and score are read, a coin or drop sound plays, and
                // saveAnswer runs. When it returns true only the type-specific follow-ups below
                // run and the question stays.
                if (!answerView.validate()) {
                    answerView.reset();
                    String answer = answerView.getAnswer();
                    boolean isRight = answerView.isCorrect();
                    int score = answerView.getCorrectScore();
                    Logger.d("playAnswer", "isRight: " + isRight);
                    if (isRight) {
                        getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
                    } else {
                        getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3", false);
                    }

                    // Time on this question excludes pauses; for example started at 10,000 ms and
                    // submitted at 40,000 ms with 5,000 ms paused gives 25,000 ms. answerStartTime
                    // then restarts for the next question.
                    final long now = SystemClock.elapsedRealtime();
                    long duration = now - answerStartTime - pauseDurationTotal;
                    answerStartTime = now;

                    // saveAnswer returning true keeps the player on this question; the base
                    // version returns false, so it advances.
                    if (!saveAnswer(currentIndex, answer, isRight, duration, score)) {
                        goToNextQuestion();
                    }
                } else {
                    // For a stepwise question, onEvaluated receives the current step's correctness
                    // only once the view has moved past a step.
                    if (answerView instanceof QuestionSolveView) {
                        QuestionSolveView questionSolveView = (QuestionSolveView) answerView;
                        if (questionSolveView.hasAdvancedStep()) {
                            onEvaluated(questionSolveView.isCurrentCorrect());
                        }
                    } else if (answerView instanceof EnglishVoiceListView) {
                        // An English voice list advances only when every item is answered.
                        EnglishVoiceListView v = (EnglishVoiceListView)answerView;
                        answerView.reset();
                        if(v.isAllAnswered()){
                            goToNextQuestion();
                        }
                    } else if (answerView instanceof EquationQuestionView) {
                        // Equation and blank-fill views report to their own hooks; blank-fill
                        // passes the count from countEmptyBlanks.
                        onOtherQuestionDone();
                    }else if(answerView instanceof BlankFillView){
                        BlankFillView v = (BlankFillView)answerView;
                        onLoopQuestionDone(v.countEmptyBlanks());
                    }
                }
            }
        } catch (Exception e) {
            // 出错时转到下一题
            goToNextQuestion();
        }
    }

    /**
     * 去下一题
     */
    protected void goToNextQuestion() {
        // Past the last question onAllQuestionsDone(false) is called instead of showing anything.
        if (currentIndex + 1 < questionList.size()) {
            showQuestion(currentIndex + 1);
        } else {
            onAllQuestionsDone(false);
        }

        // Event 979 with homeworkId is sent whenever the handwriting keyboard is active at the
        // moment of advancing.
        if (keyboard instanceof HwrKeyBoard) {
            HashMap<String, String> stats = new HashMap<>();
            stats.put("homeworkId", homeworkId);
            StatsReporter.sendStats("979", stats, true);
        }

    }

    /**
     * 去上一题
     */
    protected void showPreviousQuestion() {
        // On the first question nothing happens.
        if (currentIndex >= 1) {
            showQuestion(currentIndex - 1);
        }
    }

    /**
     * 所有题完成
     */
    protected void onAllQuestionsDone(boolean isInterrupted) {

    }

    /**
     * Handwriting gestures counted since the last index change; only questions with a single right
     * answer add to it.
     */
    private int mWriteCount;

    public int getHomeworkType() {
        return homeworkType;
    }

    /**
     * Records the current answer and moves currentIndex on without showing the next question; the
     * caller then handles display, for example with refreshNextButton.
     */
    public void submitAndAdvance(){
        recordAnswerAndAdvance();
    }
    /**
     * Unlike submitCurrentAnswer this skips validate and reset, ignores saveAnswer's result and
     * never calls onAllQuestionsDone, so currentIndex can reach the list size. Requires answerView
     * to be set.
     */
    private void recordAnswerAndAdvance(){
        String answer = answerView.getAnswer();
        boolean isRight = answerView.isCorrect();
        int score = answerView.getCorrectScore();
        Logger.d("playAnswer", "isRight: " + isRight);
        if (isRight) {
            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3", false);
        } else {
            getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3", false);
        }
        final long now = SystemClock.elapsedRealtime();
        long duration = now - answerStartTime - pauseDurationTotal;
        answerStartTime = now;
        saveAnswer(currentIndex, answer, isRight, duration, score);
        currentIndex++;
    }

    /**
     * Labels the button as submit when currentIndex is the last question, then shows it.
     */
    public void refreshNextButton() {
        if (currentIndex == questionList.size() - 1) {
            nextButton.setText("完成提交");
        }
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * 展示题目
     *
     * @param index
     *            当前索引
     */
    protected void showQuestion(final int index) {
        // Indexes past the end are ignored. currentIndex is set before prepareQuestion so the hook
        // sees the new position, and a true result from it stops here with no view built.
        if (index < questionList.size()) {
            currentIndex = index;

            if (prepareQuestion(index)) {
                return;
            }
            // 返回相应题目
            final Question question = getQuestion(index);
            if (question != null) {
                // For type 13 this replaces reviseView or graphQuestionView, which
                // attachQuestionView then reads.
                AnswerableQuestion view = createQuestionView(question);
                // Types 4, 6 and 22 disable the next button and hide preview and handwriting;
                // their views drive the next button themselves through the button handed to them. Type 21
                // hides the button entirely.
                if (question.questionType == 4
                        || question.questionType == 6
                        || question.questionType == 22) {
                    nextButton.setEnabled(false);
                    previewButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    hwrButton.setVisibility(View.GONE);
                } else if(question.questionType == 21){
                    nextButton.setVisibility(View.GONE);
                }

                // Preview appears only for sub-questions of a type-13 reading material and only
                // while the next button is visible, so it vanishes with the button for type 21.
                if (question.parentQuestion != null && question.parentQuestion.questionType == 13){
                    previewButton.setVisibility(nextButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    divider.setVisibility(nextButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                }else {
                    previewButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                // 同步文本材料题的订正状态
                if (TextUtils.equals("params_from_revise", getReviseParam())) {
                    if (graphQuestionView != null) {
                        graphQuestionView.setIsRevise(true);
                    }
                } else {
                    if (graphQuestionView != null) {
                        graphQuestionView.setIsRevise(false);
                    }
                }
                // The last question starts with the submit label; the index listener relabels it
                // as blanks change.
                if (index == questionList.size() - 1) {
                    nextButton.setText("完成提交");
                }

                // The old view is reset before the new one replaces it, and both listeners are
                // wired before attachment so the new view's first index report reaches this
                // fragment.
                if (view != null) {
                    if (answerView != null) {
                        // 切换前释放上一个答题view
                        answerView.reset();
                    }
                    answerView = view;
                    view.setIndexChangeListener(questionIndexListener);
                    view.setNextClickListener(nextClickListener);
                    attachQuestionView(view, question);
                }
            }
        }
    }

    /**
     * An override returning "params_from_revise" switches labels and reading views to revise mode;
     * the base value never matches it, so answer mode is used.
     */
    protected String getReviseParam() {
        return "";
    }

    /**
     * 所有题目的homeworkType都为0时返回true，列表为空时返回false
     */
    protected boolean allQuestionsEnabled() {
        // Gates the handwriting keyboard; an empty or missing list counts as not enabled.
        if (questionList == null || questionList.isEmpty()) {
            return false;
        }

        // Stops at the first question whose homeworkType is not 0; for example 0, 0, 1 returns
        // false at the third.
        Iterator<Question> iterator = questionList.iterator();
        while (iterator.hasNext()) {
            if (!TextUtils.equals("" + iterator.next().homeworkType, "0")) {
                return false;
            }
        }

        return true;
    }

    /**
     * 绑定问题视图
     *
     */
    protected void attachQuestionView(AnswerableQuestion question, Question info) {
        // Each branch casts to the class createQuestionView made for the same type, so both
        // switches must stay in step or a ClassCastException is thrown; unknown types use
        // FillBlankQuestionView in both.
        if (questionContainer != null) {
            questionContainer.removeAllViews();
            View v;
            if (info.questionType == 13) {
                // readingTag 3 builds from the reviseView field rather than the passed view; they
                // are the same object when createQuestionView just made it.
                if (info.readingTag == 3) {
                    v = reviseView.createView(info);
                } else {
                    v = ((ReadingArticleView) question).createView(BeanConverter.toPlayerSummary(info));
                }
            } else if (info.questionType == 12) {
                v = ((ArrangeAnswerView) question).createView(BeanConverter.toChapterInfo(info));
            } else if (info.questionType == 1 || info.questionType == 24) {
                v = ((ChoiceQuestionView) question).createView(BeanConverter.toGroupInfo(info));
            } else if (info.questionType == 11 || info.questionType == 26) {
                v = ((ConnectLineView) question).createView(BeanConverter.toFolderInfo(info));
            } else if (info.questionType == 15) {
                v = ((WordBlankView) question).createView(BeanConverter.toLayerInfo(info));
            } else if (info.questionType == 2 || info.questionType == 28) {
                v = ((FillBlankQuestionView) question).createView(BeanConverter.toBookInfo(info));
            } else if (info.questionType == 3) {
                v = ((SentenceBlankView) question).createView(BeanConverter.toStudyInfo(info));
            } else if (info.questionType == 4 || info.questionType == 6) {
                v = ((VoiceQuestionView) question).createView(BeanConverter.toDetailInfo(info));
            } else if (info.questionType == 22) {
                v = ((NewWordQuestionView) question).createView(BeanConverter.toDetailInfo(info));
            } else if (info.questionType == 10) {
                v = ((QuestionSolveView) question).createView(BeanConverter.toExerciseInfo(info));
            } else if (info.questionType == 16 || info.questionType == 25
                    || info.questionType == 17 || info.questionType == 30) {
                v = question.createView(info);
            } else if (info.questionType == 21) {
                // The native player receives every type-21 question in the list as its pages, in
                // list order.
                v = ((ChoiceNativePlayer) question).setPages(getQuestionsByType(21));
            } else if (info.questionType == 18 || info.questionType == 19 || info.questionType == 20) {
                EnglishVoiceListView voiceListView = (EnglishVoiceListView) question;
                v = voiceListView.createView(BeanConverter.toPaperSnapshot(info));
                // The voice list view is given the next button as its hint view.
                voiceListView.attachHintView(nextButton);
            } else if (info.questionType == 29) {
                EquationQuestionView equationView = (EquationQuestionView) question;
                // Equation data uses the question text as content, shortQuestion as format and
                // each right answer's content as a part, in order; a null answer list gives no
                // parts.
                EquationQuestionView.EquationQuestionData data = new EquationQuestionView.EquationQuestionData();
                data.content = info.question;
                data.format = info.shortQuestion;
                data.parts = new ArrayList<>();
                if (info.rightAnswers != null) {
                    for (int i = 0; i < info.rightAnswers.size(); i++) {
                        BlankAnswer b = info.rightAnswers.get(i);
                        data.parts.add(b.content);
                    }
                }
                v = equationView.createView(data);
            } else if(info.questionType == 31){
                BlankFillView blankView = (BlankFillView) question;
                // Blank-fill data pairs each right answer's blankId with its content text; a null
                // answer list gives no blanks.
                BlankFillView.BlankQuestionData data = new BlankFillView.BlankQuestionData();
                data.content = info.question;
                data.answers = new ArrayList<>();
                if(info.rightAnswers != null){
                    for(int i = 0; i < info.rightAnswers.size(); i++){
                        BlankAnswer b = info.rightAnswers.get(i);
                        BlankFillView.BlankAnswer answer = new BlankFillView.BlankAnswer();
                        answer.blankId = b.blankId;
                        answer.answerText = b.content;
                        data.answers.add(answer);
                    }
                }
                v = blankView.createView(data);
            } else if(question instanceof GradedQuestionChoiceView){
                v = question.createView(info);
            } else {
                v = ((FillBlankQuestionView) question).createView(BeanConverter.toBookInfo(info));
            }
            if(v != null){
                // A redraw of the new view is posted 200 ms later.
                final View vDelayed = v;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vDelayed.invalidate();
                    }
                }, 200);

                // Every question view gets the same id, so only one may be in the container at a
                // time.
                v.setId(com.cyvorio.exercise.R.id.common_id_question);
                // Layout: non-assist questions outside the full-size types are wrapped and
                // centred; assist questions outside them fill the width; types 12, 11, 26, 13, 16,
                // 25, 18, 19, 20 and 29 fill the whole area. For example non-assist type 1 is
                // centred and assist type 1 is full width.
                if (!info.assistFlag && info.questionType != 12 && info.questionType != 11
                        && info.questionType != 26 && info.questionType != 13 && info.questionType != 16
                        && info.questionType != 25 && info.questionType != 18 && info.questionType != 19
                        && info.questionType != 20 && info.questionType != 29) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (info.subject != 2) {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    questionContainer.addView(v, lp);
                } else if (info.questionType != 12 && info.questionType != 11 && info.questionType != 13
                        && info.questionType != 16 && info.questionType != 26 && info.questionType != 13
                        && info.questionType != 16 && info.questionType != 25 && info.questionType != 18
                        && info.questionType != 19 && info.questionType != 20 && info.questionType != 29) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    questionContainer.addView(v, lp);
                } else {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    questionContainer.addView(v, lp);
                }
            }
        }
    }

    /**
     * Filters the current list by type, keeping order; no matches gives an empty list.
     */
    public List<Question> getQuestionsByType(int questionType){
        List<Question> result = new ArrayList<>();
        for(int i = 0; i < questionList.size(); i++){
            Question q = questionList.get(i);
            if(q.questionType == questionType){
                result.add(q);
            }
        }
        return result;
    }

    /**
     * 根据题目类型返回相应view
     * 
     * @param question
     *            题目
     * @return 题目相应view
     */
    protected AnswerableQuestion createQuestionView(final Question question) {
        // Unknown types fall back to FillBlankQuestionView, which attachQuestionView also uses as its
        // default cast.
        switch (question.questionType) {
            // Most views receive questionInfo; connect-line, arrange, reading, native player and
            // new-word views do not.
            case 1:
            case 24:
                return new ChoiceQuestionView(getContext(), questionInfo);
            case 2:
            case 28:
                return new FillBlankQuestionView(getContext(), questionInfo);
            case 3:
                return new SentenceBlankView(getContext(), questionInfo);
            case 4:
            case 6: {
                // The dialog listener overrides nothing here.
                VoiceKeyBoard.DialogListener dl = new VoiceKeyBoard.DialogListener() {

                };
                // The first time a voice view becomes ready for a user, a reading tip dialog shows
                // and a flag is stored so it does not show again for that user.
                VoiceQuestionView.ReadyCallback rc = new VoiceQuestionView.ReadyCallback() {
                    @Override
                    public void onReady() {
                        String prefKey = AppUtils.getUserId() + "pref_read_tip";
                        if (!PrefsUtils.getBoolean(prefKey, false)) {
                            PrefsUtils.putBoolean(prefKey, true);
                            DialogHelper.showReadTipDialog(getActivity()).show();
                        }
                    }
                };
                VoiceQuestionView voiceView = new VoiceQuestionView(getContext(), questionInfo, dl, rc);
                // The voice view gets the next button to drive; showQuestion disables it for this
                // type.
                voiceView.setNextButton(nextButton);
                return voiceView;
            }
            case 10: {
                // Step questions request dialogs through this handler: the error dialog for a
                // wrong step, the right dialog with the remaining step count for a correct one,
                // both given currentIndex, the list size and the view's callback.
                QuestionSolveView.AnswerHandler handler = new QuestionSolveView.AnswerHandler() {

                    @Override
                    public void requestAnswer(QuestionSolveView.AnswerCallback callback) {
                        DialogHelper.showProblemErrorDialog(getActivity(),
                            currentIndex, questionList.size(),
                            callback);
                    }

                    @Override
                    public void showAnswer(QuestionSolveView.AnswerCallback callback,
                            QuestionSolveView.StepInfo info, int remainSize) {
                        DialogHelper.showProblemRightDialog
                                (info, getActivity(),
                                        currentIndex, questionList.size(),
                                        callback, remainSize);
                    }
                };
                return new QuestionSolveView(getContext(), questionInfo,
                    currentIndex, questionList.size(), handler);
            }
            case 11:
            case 26:
                return new ConnectLineView(getContext());
            case 12:
                return new ArrangeAnswerView(getContext());
            case 13://文本材料题
                // Each type-13 question creates a fresh view stored in reviseView (readingTag 3)
                // or graphQuestionView, replacing the one preview reuses; setIsInit(true) marks it
                // as the question itself, so the next button submits.
                if (question.readingTag == 3) {
                    reviseView = new SelectedReadingView(this);
                    reviseView.setIsInit(true);
                    reviseView.setQuestionList(questionList);
                    return reviseView;
                } else {
                    graphQuestionView = new ReadingArticleView(getContext());
                    graphQuestionView.setIsInit(true);
                    return graphQuestionView;
                }
            case 15:
                return new WordBlankView(getContext(), questionInfo);
            case 16:
            case 25:
                return new ReadQuestionView(getContext(), questionInfo);
            case 17:
            case 30:
                return new ListeningSortQuestionView(getContext(), questionInfo);
            case 18:
            case 19:
            case 20:
                return new EnglishVoiceListView(getContext(), questionInfo);
            case 21:
                return new ChoiceNativePlayer(getContext(), this);
            case 22: {
                VoiceKeyBoard.DialogListener dl1 = new VoiceKeyBoard.DialogListener() {

                };
                VoiceQuestionView.ReadyCallback rc1 = new VoiceQuestionView.ReadyCallback() {
                    @Override
                    public void onReady() {
                    }
                };
                // The new-word view takes the fragment itself and has the next button bound to it.
                NewWordQuestionView newWordView = new NewWordQuestionView(this, dl1, rc1);
                newWordView.bindAnswerView(nextButton);
                return newWordView;
            }
            case 29:
                return new EquationQuestionView(getContext(), questionInfo);
            case 31:
                return new BlankFillView(getContext(), questionInfo);
            default:
                return new FillBlankQuestionView(getContext(), questionInfo);
        }
    }

    /**
     * 根据题目类型返回键盘类型
     * 
     * @param question
     *            题目
     * @return 键盘类型
     */
    protected int resolveKeyboardType(Question question, int blankId) {
        // 7 is the no-keyboard type, returned for types with no rule.
        int newKeyboardType = 7;

        switch (question.questionType) {
            case 0:
            case 2:
            case 8:
            case 15:
            case 23:
            case 28:
                // Fill-type questions pick by the right answer for this blank; a null answer list
                // or a blank past its end keeps 7.
                if (question.rightAnswers == null || blankId >= question.rightAnswers.size()) {
                    break;
                }
                // Alternatives split on '|' are classified in turn: a comparison sign gives 3, an
                // arithmetic sign 4, only digits and dots 5, a lone x, y or z 6, letters, spaces
                // or hyphens outside subject 0 give 8, anything containing x, y, z or ² gives 1,
                // else formula 10.
                String[] blankRes = question.rightAnswers.get(blankId).content.split("\\|");
                int kc = -1;        //键盘类型
                int kc_l = -1;    //上一个键盘类型
                for (int i = 0; i < blankRes.length; i++) {
                    String blank = blankRes[i];
                    if(blank.matches("^[><=]{1}$")){        //比较大小
                        kc = 3;
                    }else if(blank.matches("^[+\\-×÷]{1}$")){  //运算
                        kc = 4;
                    }else if(blank.matches("^[0-9.]*$")){
                        //纯数字+小数点
                        kc = 5;
                    }else if(blank.matches("^[xyz]$")){
                        kc = 6;
                    }else if(blank.matches("^[a-zA-Z-\\s]*$") && question.subject != 0){
                        //纯英文或者空格
                        kc = 8;
                    }else if(blank.contains("x") || blank.contains("y") || blank.contains("z") || blank.contains("²")){
                        //含有字母x,y,z或²
                        kc = 1;
                    }else{
                        kc = 10;
                    }

                    // Alternatives that need different keyboards fall back to the extended
                    // keyboard 1; for example "3|5" gives 5 and 5, so 5, while "3|+" gives 5 then
                    // 4, so 1.
                    if(kc_l != -1 && kc_l != kc){
                        kc = 1;
                        break;
                    }
                    kc_l = kc;
                }
                newKeyboardType = kc;
                break;
            // Choice types use choice keyboard 9; 5 and 27 use judge keyboard 2; 29 and 31 get
            // their own keyboards 11 and 12.
            case 1:
            case 7:
            case 24:
                newKeyboardType = 9;
                break;
            case 5:
            case 27:
                newKeyboardType = 2;
                break;
            case 10:
                newKeyboardType = resolveKeyboardType(question, blankId);
                break;
            case 29:
                newKeyboardType = 11;
                break;
            case 31:
                newKeyboardType = 12;
                break;
            default:
                break;
        }
        return newKeyboardType;
    }

    /**
     * 创建键盘对象
     * 
     * @param keyboardType
     *            键盘类型
     * @return 键盘对象
     */
    protected KeyBoard createKeyboard(int keyboardType, final Question question) {
        // Type 7 and any unknown type return null, which callers check before using the keyboard.
        KeyBoard keyboard = null;
        switch (keyboardType) {
            case 1:
                keyboard = new ExtendedKeyBoard(getContext());
                break;
            case 2:
                keyboard = new JudgeKeyBoard(getContext());
                break;
            case 3:
                keyboard = new CompareKeyBoard(getContext());
                break;
            case 4:
                keyboard = new OperatorKeyBoard(getContext());
                break;
            case 5:
                keyboard = new NumberKeyBoard(getContext());
                break;
            case 6:
                keyboard = new VariableKeyBoard(getContext());
                break;
            case 8:
                keyboard = new EnglishKeyBoardView(getContext());
                break;
            case 9: {
                // The choice keyboard needs at least one right answer and non-null options; the
                // first answer's choice code is the right one. The title is extraText only for
                // types 1 and 24 not flagged needsReview, and type 7 hides the question text.
                String rightAnswer = question.rightAnswers.get(0).choice;
                String title = "";
                if(question.questionType == 1
                        || question.questionType == 24){
                    if(!question.needsReview){
                        title = question.extraText;
                    }
                }
                boolean showQuestion = true;
                if(question.questionType == 7){
                    showQuestion = false;
                }
                List<ChoiceKeyBoard.ChoiceItem> options = new ArrayList<>();
                for(int i=0; i< question.options.size(); i++){
                    ChoiceKeyBoard.ChoiceItem item = new ChoiceKeyBoard.ChoiceItem();
                    item.value = question.options.get(i).code;
                    item.detail = question.options.get(i).item;
                    options.add(item);
                }
                keyboard = new ChoiceKeyBoard(getContext(),options,showQuestion,title,rightAnswer);
                break;
            }
            case 10:
                keyboard = new FormulaKeyBoard(getContext());
                break;
            case 11:
                keyboard = new DegenerateKeyBoardView(getContext());
                break;
            case 12: {
                // Type-12 keys come from the keyboard_content array in shortQuestion's JSON; a
                // missing array or unparseable JSON gives an empty key list.
                List<String> keyboard_content = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(question.shortQuestion);
                    JSONArray jsonArray = jsonObject.optJSONArray("keyboard_content");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            keyboard_content.add(jsonArray.optString(i));
                        }
                    }
                } catch (Exception e) {

                }

                keyboard = new SoundKeyBoardView(getContext(), keyboard_content);
                break;
            }
            default:
                break;
        }
        return keyboard;
    }

    /**
     * 键盘是否放入答题view中
     * 
     * @param keyboardType
     *            键盘类型
     * @return 当前答题view是否已作答
     */
    protected boolean shouldRecreateView(int keyboardType) {
        // True once the current answer view is answered, which makes the index listener rebuild
        // the keyboard and hand it to the answer view instead of the keyboard area; requires
        // answerView to be set.
        return answerView.isAnswered();
    }

    /**
     * 替换键盘区域的view
     */
    protected void setKeyboardView(View view) {
        // Used by the handwriting toggle and guide result to swap keyboards without touching
        // keyboardType.
        keyboardContainer.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
        keyboardContainer.addView(view, layoutParams);
    }

    /**
     * -1 marks that no pause is open.
     */
    private long mPauseStartTime = -1;
    /**
     * Session-wide pause total, subtracted by getSpentTime and never reset here.
     */
    private long mTotalPauseDuration = 0;
    /**
     * Per-question pause total, subtracted from each answer's duration and cleared by
     * resetPauseTimer whenever a question is prepared.
     */
    protected long pauseDurationTotal = 0;
    /**
     * Set by pauseTimer and cleared only by resumeTimer; loadQuestionList skips its tick while it
     * is set.
     */
    private boolean mIsPaused = false;

    protected void pauseTimer() {

        // Repeated pauses keep the first start time, so nested calls are not counted twice.
        if (mIsPaused) {
            return;
        }
        mIsPaused = true;
        mPauseStartTime = SystemClock.elapsedRealtime();
        Logger.d("pauseTimer", "mPauseTs " + mPauseStartTime);
        cancelTick();
    }

    protected void resumeTimer() {
        // Example: paused at 100,000 ms and resumed at 103,500 ms adds 3,500 ms to both totals.
        // Without an open pause nothing is added, but the flag still clears and a tick is
        // scheduled.
        if (mPauseStartTime > 0) {
            long pauseDuration = SystemClock.elapsedRealtime() - mPauseStartTime;
            mTotalPauseDuration += pauseDuration;
            pauseDurationTotal += pauseDuration;
            Logger.d("resumeTimer", "mTotalPauseDuration" + mTotalPauseDuration);
        }
        mPauseStartTime = -1;
        mIsPaused = false;
        scheduleTick();

        Logger.d("resumeTimer", "resumeTimer");
    }

    /**
     * Session time since loadQuestionList minus completed pauses; a pause still open counts as
     * spent.
     */
    public long getSpentTime() {
        return SystemClock.elapsedRealtime() - startTime - mTotalPauseDuration;
    }

    /**
     * Clears only the per-question total and any open pause start; mIsPaused and the session total
     * stay as they are.
     */
    protected void resetPauseTimer() {
        Logger.d("clearAnswerPauseTs", "pauseTimer");
        pauseDurationTotal = 0;
        mPauseStartTime = -1;
    }

    protected void handleTimerMessage(Message msg) {
        // Message 1 is the tick; it reschedules itself every 500 ms while isTimerRunning is true.
        // Here that returns false, so each scheduleTick yields a single tick.
        switch (msg.what) {
            case 1:
                if (isTimerRunning()) {
                    uiHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            default:
                break;
        }
    }

    protected boolean isTimerRunning() {
        return false;
    }

    protected void scheduleTick() {
        // Posts the tick at once; needs uiHandler from onViewCreatedImpl.
        Message message = uiHandler.obtainMessage(1);
        message.sendToTarget();
    }

    protected void cancelTick() {
        // Checks the handler so it can run before the view exists.
        if (uiHandler != null) {
            uiHandler.removeMessages(1);
        }
    }

    protected boolean prepareQuestion(int index) {
        // Runs for every question shown; returning true makes showQuestion stop before any view is
        // built.
        resetPauseTimer();
        return false;
    }

    protected boolean saveAnswer(int index, String answer, boolean right, long duration, int score) {
        // Stores answer, duration and score by questionId; a repeated id overwrites the earlier
        // entry, and an out-of-range index stores nothing.
        Question question = getQuestion(index);
        if (question != null) {
            answerDurations.put(question.questionId, duration);
            answers.put(question.questionId, answer);
            answerScores.put(question.questionId, score);
        }
        // False tells submitCurrentAnswer to advance to the next question.
        return false;
    }
    /**
     * Hook for step questions, called from submitCurrentAnswer with the current step's
     * correctness; empty here.
     */
    protected void onEvaluated(boolean isRight){

    }

    /**
     * Hook called when an equation view passes validate on submit; empty here.
     */
    protected void onOtherQuestionDone(){

    }

    /**
     * Hook called when a blank-fill view passes validate, with the count from countEmptyBlanks;
     * empty here.
     */
    protected void onLoopQuestionDone(int notEmptyCount){

    }

    public void setHostCallback(PlayHost callback) {
        hostCallback = callback;
    }

    public void loadData2(DataResponse response) {
        // Forwards the loaded response, with this fragment's arguments, to the host.
        if(hostCallback != null) {
            hostCallback.onArgumentsLoaded(getArguments(), response);
        }
    }

    public void releaseVoice() {
        // The host is told to reset first.
        if (hostCallback != null) {
            hostCallback.onReset();
        }

        // For a voice question, playback is paused and then startRecording and stopRecording are
        // called in that order.
        if (answerView != null && answerView instanceof VoiceQuestionView) {
            VoiceQuestionView qds = (VoiceQuestionView) answerView;
            qds.pauseVoice();
            qds.startRecording();
            qds.stopRecording();
        }
    }

    public void setExternalIndexListener(AnswerableQuestion.OnIndexChangeListener listener) {
        externalIndexListener = listener;
    }

    /**
     * Player service from the activity, kept so the listener can be removed when the view is
     * destroyed.
     */
    private PlayerService playerBus;

    /**
     * Follows the shared player's state.
     */
    private StateListener voiceStateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest audioRequest,
                                   int state) {
            switch (state) {
                // On state 4 a voice question view that is recording gets startRecording and one
                // showing a result gets stopRecording; other states and other views are ignored.
                case 4:
                    if (answerView != null) {
                        if (answerView instanceof VoiceQuestionView) {
                            VoiceQuestionView qds = (VoiceQuestionView)answerView;
                            if (qds.getVoiceState() == SpeechEngineController.RecordState.RECORDING) {
                                qds.startRecording();
                            } else if (qds.getVoiceState() == SpeechEngineController.RecordState.RESULT) {
                                qds.stopRecording();
                            }
                        } else if (answerView instanceof BaseVoiceQuestionView) {
                            BaseVoiceQuestionView qds = (BaseVoiceQuestionView) answerView;
                            if (qds.getVoiceState() == SpeechEngineController.RecordState.RECORDING) {
                                qds.startRecording();
                            } else if (qds.getVoiceState() == SpeechEngineController.RecordState.RESULT) {
                                qds.stopRecording();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Looks up the activity's "player_bus" service and adds voiceStateListener; needs the fragment
     * attached, and each call adds the listener again.
     */
    @SuppressLint("WrongConstant")
    public void registerVoiceBus(List<Question> questionList) {
        playerBus = (PlayerService) getActivity().getSystemService("player_bus");
        playerBus.getListeners().addStateListener(voiceStateListener);
    }

    public void unregisterVoiceBus() {
        // Does nothing if registerVoiceBus never ran.
        if (playerBus != null) {
            playerBus.getListeners().removeStateListener(voiceStateListener);
        }
    }

    /**
     * Result of the handwriting guide: true switches to the shared handwriting keyboard and
     * remembers the choice; false reverts to the normal keyboard only if handwriting is active.
     * Either way the keyboard area is redrawn and the clocks resume, closing the pause taken when
     * the guide opened.
     */
    private HandwriteGuideFragment.OnGuideResultListener guideListener = new HandwriteGuideFragment.OnGuideResultListener() {
        @Override
        public void onGuideResult(boolean result) {
            if (result == true) {
                if (hwrKeyboard == null) {
                    hwrKeyboard = new HwrKeyBoard(getContext());
                }
                keyboard = hwrKeyboard;
                hwrButton.setSelected(true);
                useHwrKeyboard = true;
            } else {
                if (keyboard instanceof HwrKeyBoard) {
                    keyboard = createKeyboard(keyboardType, getQuestion(currentIndex));
                    hwrButton.setSelected(false);
                    useHwrKeyboard = false;
                }
            }
            keyboard.setKeyDownListener(keyDownListener);
            // 设置键盘
            setKeyboardView(keyboard.getView());
            resumeTimer();
        }
    };

    /**
     * Called in order of the screen's life: onArgumentsReady from onViewCreatedImpl,
     * onArgumentsLoaded from loadData2, onReset from releaseVoice.
     */
    public interface PlayHost {
        void onReset();
        void onArgumentsReady(Bundle args);
        void onArgumentsLoaded(Bundle args, DataResponse response);
    }

    /**
     * Used by question views that drive the next step themselves; showNextButton reverses it.
     */
    public void hideNextButton() {
        this.nextButton.setVisibility(View.GONE);
    }

    public void showNextButton() {
        this.nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pauses the answer view's media player when the screen leaves the foreground; each link
        // in the chain is checked for null first.
        if (answerView != null && answerView.getBuilder() != null && answerView.getBuilder().getMediaPlayer() != null) {
            answerView.getBuilder().getMediaPlayer().pause();
        }
    }
}
