/*
 * Shows a read-aloud question: the question text is laid out with ColoredTextBlocks, a voice
 * keyboard records and scores the reading, and the result appears as a score icon and as
 * per-character colors. createView must run first, because it sets data, which the record
 * callbacks, validate and isCorrect all read. setNextButton must be called before a result
 * arrives, because onResult enables that button. Each VoxResult is kept in evalResult, drawn at
 * once, drawn again when the window becomes visible, copied into data by validate and written out
 * by getAnswer.
 */
package com.cyvorio.rc.commons.player.question;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.CoreTextCache;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.color.ColoredTextBlock;
import com.cyvorio.rc.commons.player.color.TextColorHelper;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.service.QuestionTypeProvider;
import com.cyvorio.rc.commons.service.SpeechEngineController;
import com.cyvorio.rc.commons.core.speech.RecordCallback;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeTextParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceQuestionView extends RelativeLayout implements AnswerableQuestion<VoiceQuestionView.QuestionData> {

    protected EditableSpan textPage;
    protected QuestionTextView questionView;
    /**
     * Holds the builder that createView sets; it is null before then.
     */
    private CYSinglePageView.CoreTextBuilder builder;

    private AnswerableQuestion.OnIndexChangeListener indexChangeListener;

    private Activity activity;
    private BlockFactory.EditMode editMode;
    private VoiceKeyBoard keyBoard;
    private QuestionData data;
    private View coverView;

    private PlayerService playerBus;
    private QuestionTypeProvider questionTypeService;
    private CommonView audioService;
    /**
     * Holds the latest scoring result, or null until the first onResult.
     */
    private VoxResult evalResult;
    private View nextButton;
    private AnswerableQuestion.OnNextClickListener nextListener;
    private ImageView scoreTipView;
    private String questionText;

    /**
     * The keyboard reports record events to these callbacks; they are registered in createView.
     */
    private RecordCallback voiceListener = new RecordCallback() {

        @Override
        public void onRecordStart() {
            clearBus();

            // The cover swallows touches. It appears only for the record-lock type while
            // recording, so other question types stay touchable.
            if (data.type == questionTypeService.getRecordLockType()
                    && keyBoard.getState() == SpeechEngineController.RecordState.RECORDING) {
                coverView.setVisibility(VISIBLE);
            } else {
                coverView.setVisibility(GONE);
            }
        }

        @Override
        public void onResult(VoxResult result) {
            // The lock is on the class object, so results from every instance are handled one at a
            // time, not just this view's.
            synchronized (VoiceQuestionView.class) {
                evalResult = result;

                animateScore(evalResult.overall);
                // When data.mode is 2, showError is false, so colorize only resets the colors. Any
                // other mode paints the scores.
                TextColorHelper.colorize(questionView, data.answerText, data.mode == 2 ? false : true, evalResult.colorNote);
                coverView.setVisibility(GONE);
                nextButton.setEnabled(true);
                ((LinearLayout) nextButton.getParent()).setBackgroundColor(getResources().getColor(R.color.color_white_100));
                // Only the auto-submit type goes on to triggerReady, which also checks for the
                // auto-submit mode.
                if (data.type == questionTypeService.getAutoSubmitType()) {
                    triggerReady();
                }
            }
        }

        @Override
        public void onRecordStop() {
            coverView.setVisibility(GONE);
        }

        @Override
        public void onRecordCancel() {
            coverView.setVisibility(GONE);
            // A cancel disables the next button and hides the score, but the result from an
            // earlier attempt stays in evalResult for validate and getAnswer.
            nextButton.setEnabled(false);
            scoreTipView.setVisibility(INVISIBLE);
        }

        @Override
        public void onRecordComplete() {
            clearBus();
        }
    };

    private ReadyCallback readyCallback;

    public VoiceQuestionView(Context context, BlockFactory.EditMode editMode, VoiceKeyBoard.DialogListener keyboardListener, ReadyCallback callback) {
        super(context);

        // The context must be an Activity. The custom service names are looked up through it, and
        // initViews fetches playerBus the same way.
        this.activity = (Activity) context;
        this.editMode = editMode;
        this.audioService = (CommonView) activity.getSystemService("srv_bg_audio");
        this.questionTypeService = (QuestionTypeProvider) activity.getSystemService("com.cyvorio.questionType");
        this.readyCallback = callback;

        initViews(keyboardListener);
    }

    private void initViews(VoiceKeyBoard.DialogListener keyboardListener) {
        // The layout is inflated into this view, so the findViewById calls below resolve among its
        // children.
        View.inflate(getContext(), R.layout.layout_question_voice, this);
        questionView = (QuestionTextView) findViewById(R.id.voice_question_content);
        keyBoard = (VoiceKeyBoard) findViewById(R.id.voice_keyboard);
        scoreTipView = (ImageView) findViewById(R.id.iv_homework_score_tips);
        keyBoard.setShowDialog(keyboardListener);

        coverView = findViewById(R.id.homework_cover_bg);
        // swallow touches while the cover is shown
        coverView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playerBus = (PlayerService) activity.getSystemService("player_bus");
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return builder;
    }

    @Override
    public View createView(QuestionData data) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        if (this.questionView != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            // Blocks named "blank" become BlankCoreText and "para_begin" blocks go to
            // createStyledBlock with editMode. All other blocks use the default. Plain text
            // becomes ColoredTextBlock so that TextColorHelper can find and color it.
            BlockFactory factory = new BlockFactory() {
                @Override
                protected <T extends Block> T createBlock(TextBuilder textBuilder, String paramName,
                                                              String paramValue) {
                    return "blank".equals(paramName) ?
                            (T) new BlankCoreText(textBuilder, paramValue) {
                                @Override
                                public void setX(int x) {
                                    // A monopoly-style blank placed at x 0 is centered. For
                                    // example, page width 1000 and block width 200 give x = 400.
                                    super.setX((getAlignStyle() == Block.AlignStyle.Style_MONOPOLY
                                            && x == 0)
                                            ? (getTextEnv().getPageWidth() - getWidth()) / 2 : x);
                                }
                            }
                            : "para_begin".equals(paramName) ?
                            (T) createStyledBlock(editMode, textBuilder, paramValue)
                            : super.createBlock(textBuilder, paramName, paramValue);
                }

                @Override
                public TextBlock createTextBlock(TextBuilder builder, String raw) {
                    return new ColoredTextBlock(builder, raw);
                }
            };
            builder = this.questionView.getBuilder(data.question);
            questionText = data.question;
            Logger.d("VoiceQuestionView", "question xxx " + data.question);
            builder.setBlockFactory(factory)
                    .setPageWidth(width - 40 * Units.ONE_DP)
                    .setEditable(true).build();
        }
        this.data = data;
        // Focus is set only on the first call. It goes to the first option's index, or to tab 1
        // when there are no options, and only if that editable exists.
        if (textPage == null) {
            int focusPos = 1;
            if (data.options != null && data.options.size() > 0) {
                focusPos = data.options.get(0).index;
            }
            textPage = questionView.findEditableByTabId(focusPos);
            if (textPage != null)
                questionView.setFocus(focusPos);
        }
        keyBoard.setVoiceRecordListener(voiceListener);
        keyBoard.setActivity(activity);
        keyBoard.setData(data);
        return this;
    }

    @Override
    public void setAnswer(String s) {

    }

    @Override
    public boolean validate() {
        if (keyBoard.isReplayReady()) {
            keyBoard.stopReplay();
        }
        // The latest result is copied into data so that isCorrect reads its score. Without a
        // result, data keeps its earlier values.
        if (evalResult != null && data != null) {
            data.audioLocal = evalResult.result;
            data.audioUrl = evalResult.audioUrl;
            data.audioScore = evalResult.overall;
            data.colorNote = evalResult.colorNote;
            data.appraise = evalResult.appraise;
        }
        if (keyBoard != null) {
            keyBoard.setState(VoxEvalKeyBoard.KeyBoardState.READY);
        }
        try {
            // play and the cache clear share one try block, so an exception from play, including a
            // null playerBus, skips CoreTextCache.clear.
            playerBus.play();
            CoreTextCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whatever the result.
        return false;
    }


    @Override
    public boolean isCorrect() {
        // The pass mark is 60 on audioScore, which validate fills in.
        return data.audioScore >= 60;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public String getAnswer() {
        // Gives "{}" before any result, and otherwise four keys taken from evalResult.
        JSONObject object = new JSONObject();
        try {
            if (evalResult != null) {
                object.put("audioUrl", evalResult.audioUrl);
                object.put("colorNote", evalResult.colorNote);
                object.put("appraise", evalResult.appraise);
                object.put("audioScore", evalResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void setResult(String s, boolean b) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(AnswerableQuestion.OnIndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(AnswerableQuestion.OnNextClickListener listener) {
        this.nextListener = listener;
    }


    @Override
    public void attachView(View parent) {

    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, audioService.onBackPressed runs 100 ms later, and
        // any stored result's colors are applied to the question text again.
        if (visibility == View.VISIBLE) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.onBackPressed();
                }
            }, 100L);
            if (questionView != null && evalResult != null && questionText!=null) {
                TextColorHelper.colorize(questionView, data.answerText, data.mode == 2 ? false : true, evalResult.colorNote);
            }
        }
    }

    public VoiceQuestionView setNextButton(TextView nextButton) {
        this.nextButton = nextButton;
        return this;
    }

    public SpeechEngineController.RecordState getVoiceState() {
        return keyBoard.getState();
    }

    /**
     * Both pauseVoice and startRecording below call keyBoard.restart.
     */
    public void pauseVoice() {
        keyBoard.restart();
    }

    public void stopRecording() {
        keyBoard.stopReplay();
    }

    public void startRecording() {
        keyBoard.restart();
    }

    /**
     * Called at record start and at record completion. Exceptions from play are printed and not
     * rethrown.
     */
    public void clearBus() {
        if (playerBus != null) {
            try {
                playerBus.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void triggerReady() {
        if (activity == null) {
            return;
        }
        // readyCallback runs only when the mode matches the auto-submit mode.
        if (data.mode == questionTypeService.getAutoSubmitMode()) {
            readyCallback.onReady();
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    private void animateScore(int score) {
        scoreTipView.setVisibility(VISIBLE);
        scoreTipView.setImageResource(scoreIcon(score));

        // The icon slides in from its own width to 0 over 300 ms. Before layout its width is 0, so
        // it simply appears.
        ObjectAnimator translate = ObjectAnimator.ofFloat(scoreTipView, "translationX", new float[]{scoreTipView.getWidth(), 0.0F});
        translate.setDuration(300L);
        translate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translate.start();
    }

    private int scoreIcon(int score) {
        // Score bands are 85 and up, 70 to 84, 60 to 69 and below 60. For example, 72 gets the
        // good icon. The 60 cutoff matches isCorrect.
        if (score >= 85) {
            return R.drawable.bg_vox_score_excellent;
        } else if (score >= 70 && score < 85) {
            return R.drawable.bg_vox_score_good;
        } else if (score >= 60 && score < 70) {
            return R.drawable.bg_vox_score_standard;
        }
        return R.drawable.bg_vox_score_fail;
    }

    /**
     * Holds the question input, plus the result fields that validate fills in.
     */
    public static class QuestionData {
        public int type;
        public String question;
        public String hint;
        public List<NameValuePair> items;
        public List<VoiceAnswer> options;
        public String answerText;

        public String audioUrl;
        public String audioLocal;
        public int audioScore;
        public String appraise;
        public int mode;
        public String colorNote;
        public String tip;
    }

    public static class CharacterList {
        public List<String> chars;
        public int strokeCount;
        public int cursor;
        public Iterator<String> iterator;
        private String arrangeMode;
        private String rawText;

        public CharacterList(String sentence, String arrangeText) {
            chars = new ArrayList<>();
            strokeCount = 0;
            cursor = 0;
            if (!TextUtils.isEmpty(sentence)) {
                sentence.trim();
                // Splitting on "" yields single characters, and empty pieces are dropped. For
                // example, "ab" gives [a, b]. Characters outside the BMP split into two surrogate
                // halves.
                String[] arr = sentence.split("");
                for (String character : arr) {
                    if (!TextUtils.isEmpty(character)) {
                        chars.add(character);
                    }
                }
            }
            // The iterator is created over chars. Adding to chars later makes it throw
            // ConcurrentModificationException on its next use.
            iterator = chars.iterator();
            strokeCount = ArrangeTextParser.countBlanks(arrangeText);
            this.arrangeMode = arrangeText;
            rawText = sentence;
        }
    }

    public static class VoiceAnswer implements Serializable {
        public int index;
        public String text;
        public String key;
        public String content;

        @Override
        public boolean equals(Object o) {
            // Another object is equal only if it has the same positive index and an equal non-null
            // key. text and content are ignored.
            if (this != o) {
                VoiceAnswer answer = (VoiceAnswer) o;
                return index > 0 && index == answer.index
                    && key != null
                        && key.equals(answer.key);
            } else {
                return true;
            }
        }
    }
}
