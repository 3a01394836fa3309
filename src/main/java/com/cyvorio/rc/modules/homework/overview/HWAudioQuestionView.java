/*
 * Shows a spoken-answer question in two forms: a Question bound through onQuestionIconClick and a
 * Question2 bound through onReadingItemClick. Each path first lays out the question text with a
 * custom block factory, then gives the recorded answer to both mini audio players and shows a
 * result. For a Question with subject 1 that result is a level text and an appraisal; otherwise it
 * is an emotion icon chosen from the score. When isExam is set, both paths overwrite the
 * question's score with faceScore before using it, which changes the caller's object, so setIsExam
 * and setIsFillAnswer must be called before binding.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.player.color.ColoredTextBlock;
import com.cyvorio.rc.commons.player.color.TextColorHelper;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.MiniAudioView;

public class HWAudioQuestionView extends FrameLayout implements OverviewItemListener {
    private MiniAudioView audioView;
    private MiniAudioView chineseAudioView;
    private TextView levelView;
    private TextView resultView;
    private View myAnswerLayout;
    private View chineseAnswerLayout;
    private ImageView emotionView;//情感图片
    private QuestionTextView questionContent;
    private boolean isExam;
    /**
     * When false, onQuestionIconClick only lays out the question text and skips coloring, audio
     * and result display; onReadingItemClick ignores it.
     */
    boolean fillAnswer = true;

    /**
     * Both constructors inflate the layout right away, so the child views exist before any binding
     * call.
     */
    public HWAudioQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWAudioQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        fillAnswer = isFillAnswer;
    }

    protected void initViews() {
        View view = View.inflate(getContext(), R.layout.hw_question_audio, null);
        addView(view);
        myAnswerLayout = findViewById(R.id.rl_hw_bottom_my_answer);
        chineseAnswerLayout = findViewById(R.id.ll_hw_bottom_chinese_answer);
        questionContent = (QuestionTextView)findViewById(com.cyvorio.dotread.R.id.question_content);
        audioView = (MiniAudioView)findViewById(R.id.miniAudioView);
        chineseAudioView = (MiniAudioView)findViewById(R.id.ch_miniAudioView);
        levelView = (TextView)findViewById(R.id.tv_level);
        resultView = (TextView) findViewById(R.id.tv_result);
        emotionView = (ImageView) findViewById(R.id.iv_emotion);
    }

    public void setIsExam(boolean mIsExam) {
        this.isExam = mIsExam;
    }

    @Override
    public void onQuestionIconClick(View fromView, Question question, String choice) {
        try {
            // The question text is rebuilt first so that the coloring below works on the freshly
            // built content.
            makeQuestionContent(question);
            if (fillAnswer) {
                Logger.e("devuser", question.colorNote);
                // The third argument is true for every subject except 2.
                TextColorHelper.colorize(questionContent, question.shortQuestion, question.subject != 2, question.colorNote);
                // Both players get the same answer, and only one of their containers is made
                // visible below.
                audioView.setData(question.answer);
                chineseAudioView.setData(question.answer);
                if (isExam) {
                    // This writes into the passed Question, so the replaced score stays on that
                    // object after the bind.
                    question.score = question.faceScore;
                }
                // Subject 1 shows the alternate answer area, with a level text taken from the
                // score, one of two fixed colors chosen by isRightFlag, and an appraisal text.
                // Every other subject shows the answer row with an emotion icon picked from the
                // score.
                if (question.subject == 1) {
                    myAnswerLayout.setVisibility(GONE);
                    chineseAnswerLayout.setVisibility(VISIBLE);
                    levelView.setText(ColorUtils.getScoreText(question.score));
                    if (question.isRightFlag) {
                        levelView.setTextColor(Color.parseColor("#149dfd"));
                    } else {
                        levelView.setTextColor(Color.parseColor("#f93a52"));
                    }
                    resultView.setText(ColorUtils.getAppraiseText(question.appraise));
                } else {
                    myAnswerLayout.setVisibility(VISIBLE);
                    chineseAnswerLayout.setVisibility(GONE);
                    int res = ColorUtils.getResultIconRes(question.score);
                    emotionView.setImageResource(res);
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and whatever was already set stays on screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onReadingItemClick(View icon, Question2 question, String choice) {
        try {
            // The Question2 path builds its text around the clicked icon and the choice name, and
            // always ends with the emotion icon; it never switches which answer layout is visible.
            makeQuestionContent(icon, choice, question);
            audioView.setData(question.answerText);
            chineseAudioView.setData(question.answerText);

            if (isExam) {
                question.score = question.faceScore;
            }
            int res = ColorUtils.getResultIconRes(question.score);
            emotionView.setImageResource(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Item-click listeners have no effect on this view.
     */
    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener mOnItemInnerClickListener) {

    }
    /**
     * Builds the question text at 16dp: "blank" and "para_begin" blocks are replaced, every plain
     * text run becomes a ColoredTextBlock, and the default factory handles all other names.
     */
    private void makeQuestionContent(Question question){
        final VoiceQuestionView.CharacterList characterList = new VoiceQuestionView.CharacterList(question.colorNote, question.question);

        // The page width is the screen width less 40dp; for example, 1080px at 3px per dp gives
        // 1080 - 120 = 960px.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        questionContent.getBuilder(question.question).setFontSize(16 * Units.ONE_DP)
                .setEditable(false).setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder builder, String name, String text) {

                if ("blank".equals(name)) {
                    // center a blank that sits alone on its line
                    return (T) new BlankCoreText(builder, text) {
                        @Override
                        public void setX(int x) {
                            // Only a MONOPOLY-aligned blank placed at x 0 is moved; with a 960px
                            // page and a 200px block, x becomes (960 - 200) / 2 = 380. Other
                            // blanks keep the x that layout passes in.
                            if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(name)) {
                    return (T) new DefaultStyleBlock(builder, text);
                }
                return super.createBlock(builder, name, text);
            }

            @Override
            public TextBlock createTextBlock(TextBuilder builder, String text) {
                return new ColoredTextBlock(builder, text);
            }
        }).setPageWidth(width - 40 * Units.ONE_DP).setEditable(true).build();


    }

    /**
     * The Question2 variant passes the icon view and the place name to the builder, and plain runs
     * become anonymous TextBlocks instead of ColoredTextBlocks.
     */
    private void makeQuestionContent(View v, String placeName, Question2 question){
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        questionContent.getBuilder(v, placeName, question.question).setFontSize(Units.ONE_DP * 16)
                .setEditable(false).setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder builder, String name, String text) {

                if ("blank".equals(name)) {
                    // center a blank that sits alone on its line
                    return (T) new BlankCoreText(builder, text) {
                        @Override
                        public void setX(int x) {
                            if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                // The centering rule is the same as in the Question variant: x 0
                                // becomes half the page width minus half the block width.
                                x = (getTextEnv().getPageWidth() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(name)) {
                    return (T) new DefaultStyleBlock(builder, text);
                }
                return super.createBlock(builder, name, text);
            }

            @Override
            public TextBlock createTextBlock(TextBuilder builder, String text) {
                return new TextBlock(builder, text) {
                    @Override
                    public int getMarginLeft() {
                        // A run whose word carries pinyin gets 5dp on each side; a run with no
                        // word or empty pinyin keeps the default margin.
                        if (word != null && !TextUtils.isEmpty(word.pinyin)) {
                            return 5 * Units.ONE_DP;
                        }
                        return super.getMarginLeft();
                    }

                    @Override
                    public int getMarginRight() {
                        if (word != null && !TextUtils.isEmpty(word.pinyin)) {
                            return 5 * Units.ONE_DP;
                        }
                        return super.getMarginRight();
                    }

                    @Override
                    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
                        super.drawText(canvas, text, x, y, paint);

                    }

                    @Override
                    protected void drawPinyin(Canvas canvas, String pinyin, float x, float y, Paint paint) {
                        super.drawPinyin(canvas, pinyin, x, y, paint);
                    }
                };
            }
        }).setPageWidth(width - 40 * Units.ONE_DP).setEditable(true).build();
    }
}
