/*
 * Renders one question with lettered options and reports each new pick to a listener. setQuestion
 * stores the question and the clickable flag, then bindQuestion fills the inflated layout. It
 * plays the question audio and builds one row per text or image option. In result mode it also
 * marks each row right or wrong and reselects the answer saved in questionRemark. A tap goes
 * through onClick, which moves the highlight with setChoiceSelected, records the option id, runs
 * playFeedbackAnim and then calls the PlayFinishListener; all audio goes through the host
 * fragment's UI helper.
 */
package com.cyvorio.rc.modules.reading;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.BookQuestionInfo;
import com.cyvorio.rc.modules.graded.ExpandTextView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * @des 判断题 选择题 题目组件
 */
public class ReadingChoiceView extends FrameLayout implements View.OnClickListener {

    /**
     * 题目布局
     */
    private LinearLayout choiceContainer;

    /**
     * 题干
     */
    private TextView contentView;

    /**
     * 题目文本
     */
    private ExpandTextView descView;

    /**
     * 题目实体
     */
    public BookQuestionInfo.QuestionItem question;

    /**
     * 选择的相应
     */
    public String selectedAnswer;

    /**
     * 当前选择的view
     */
    private View selectedItem;

    /**
     * Read by bindQuestion only while rows are built, so it must be set before binding;
     * setQuestion does that, and rows built while it is false never get a click listener.
     */
    private boolean clickable;

    /**
     * Optional and may stay null; onClick calls it after every change of selection.
     */
    private PlayFinishListener playListener;

    /**
     * The host is stored before initViews runs and is later used for all audio playback.
     */
    public ReadingChoiceView(BaseFragment<MainNavigationFragment> host) {
        super(host.getContext());
        this.host = host;
        this.initViews();
    }


    /**
     * Inflates the question layout into this frame and looks up the three views that bindQuestion
     * fills; two of the ids come from a different R class than the layout.
     */
    protected void initViews() {
        View.inflate(getContext(), R.layout.layout_reading_question_choice, this);
        descView = findViewById(R.id.question_desc);
        contentView = findViewById(com.cyvorio.dotread.R.id.question_content);
        choiceContainer = findViewById(com.cyvorio.dotread.R.id.choice_content);
    }

    private BaseFragment<MainNavigationFragment> host;

    /**
     * Fills the views from the question field, which must already be set. Rows are appended to
     * choiceContainer, and with a null option list neither the question audio plays nor any row is
     * made.
     */
    private void bindQuestion(boolean isShowAnswerResult) {
        // The description view is made visible only when there is question text; otherwise it
        // keeps the layout's own visibility.
        if (descView != null && !TextUtils.isEmpty(question.questionText)) {
            descView.setVisibility(VISIBLE);
            descView.setText(question.questionText);
        }
        if (contentView != null)
            contentView.setText(question.questionTitle);
        if (question.options != null) {
            // Question audio starts only when the question has an options list, before any row is
            // inflated.
            host.getUIFragmentHelper().playAudio(question.audioUrl, false);
            if (choiceContainer != null) {
                for (int index = 0; index < question.options.size(); index++) {
                    // Type 1 builds a text row and type 2 an image row; an option of any other
                    // type gets no row, yet still uses up a letter, because the letter comes from
                    // the list index.
                    if (question.options.get(index).type == 1) {
                        RelativeLayout choiceLayout = (RelativeLayout) View.inflate(getContext(), R.layout.reading_choice_item_text, null);
                        if (choiceLayout != null) {
                            if (clickable)
                                choiceLayout.setOnClickListener(this);
                            // The tag holds the option's position in question.options; onClick
                            // reads it back to find the option id and to tell rows apart.
                            choiceLayout.setTag(index);
                            TextView choice = choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice);
                            // 65 is the character code of 'A', so index 0 shows "A", index 1 "B"
                            // and index 3 "D".
                            choice.setText((char) (65 + index) + "");
                            TextView choiceDetailText = choiceLayout.findViewById(R.id.choice_detail_text);
                            choiceDetailText.setText(question.options.get(index).content);
                            // In result mode every row gets a mark: the right icon if its optionId
                            // equals rightAnswer, the wrong icon otherwise.
                            if (isShowAnswerResult) {
                                ImageView imageView = choiceLayout.findViewById(R.id.read_result_img);
                                if (TextUtils.equals(question.rightAnswer, question.options.get(index).optionId)) {
                                    imageView.setBackgroundResource(R.drawable.icon_read_question_right);
                                } else {
                                    imageView.setBackgroundResource(R.drawable.icon_read_question_wrong);
                                }
                                imageView.setVisibility(View.VISIBLE);
                                //设置用户选择答案
                                if (TextUtils.equals(question.options.get(index).optionId, question.questionRemark)) {
                                    // questionRemark holds the option id picked earlier, so that
                                    // row is shown selected again; selectedItem and selectedAnswer
                                    // stay unset here.
                                    setChoiceSelected(choiceLayout, true);
                                }
                            }
                            choiceContainer.addView(choiceLayout);
                        }
                    }
                    // Same steps as the text row, except the option content is passed to the image
                    // loader and shown in the row's image view.
                    if (question.options.get(index).type == 2) {
                        RelativeLayout choiceLayout = (RelativeLayout) View.inflate(getContext(), R.layout.reading_choice_item_img, null);
                        if (choiceLayout != null) {
                            if (clickable)
                                choiceLayout.setOnClickListener(this);
                            choiceLayout.setTag(index);
                            TextView choice = choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice);
                            choice.setText((char) (65 + index) + "");

                            ImageView choiceDetailImg = choiceLayout.findViewById(R.id.choice_detail_img);
                            ImageLoader.getInstance().loadImage(question.options.get(index).content, choiceDetailImg, 0);
                            if (isShowAnswerResult) {
                                ImageView imageView = choiceLayout.findViewById(R.id.read_result_img);
                                if (TextUtils.equals(question.rightAnswer, question.options.get(index).optionId)) {
                                    imageView.setBackgroundResource(R.drawable.icon_read_question_right);
                                } else {
                                    imageView.setBackgroundResource(R.drawable.icon_read_question_wrong);
                                }
                                imageView.setVisibility(View.VISIBLE);
                                if (TextUtils.equals(question.options.get(index).optionId, question.questionRemark)) {
                                    setChoiceSelected(choiceLayout, true);
                                }
                            }
                            choiceContainer.addView(choiceLayout);
                        }
                    }
                }

            }
        }
    }

    /**
     * Sets clickable before binding so bindQuestion can decide whether rows get listeners; returns
     * this so the call can be chained after the constructor.
     */
    public ReadingChoiceView setQuestion(BookQuestionInfo.QuestionItem question, boolean isShowAnswerResult, boolean click) {
        clickable = click;
        this.question = question;
        bindQuestion(isShowAnswerResult);
        return this;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so before any pick this is false unless
     * rightAnswer is also null.
     */
    public boolean isAnswerCorrect() {
        return TextUtils.equals(selectedAnswer, question.rightAnswer);
    }

    @Override
    public void onClick(View v) {
        // The tag was set as an Integer in bindQuestion, so unboxing it gives the option index.
        int index = (int) v.getTag();
        // Tapping the row that is already selected does nothing: no feedback and no listener call.
        // Any other tap, including the first, passes.
        if (selectedItem == null || Integer.parseInt(selectedItem.getTag().toString()) != index) {
            // On the first tap selectedItem is null, which setChoiceSelected ignores.
            setChoiceSelected(selectedItem, false);
            selectedItem = v;
            setChoiceSelected(selectedItem, true);
            //更新答案
            selectedAnswer = question.options.get(index).optionId;

            // Correctness is checked after selectedAnswer is updated, so the feedback matches the
            // option just tapped.
            playFeedbackAnim((ImageView) selectedItem.findViewById(R.id.play_hint),
                    (ImageView) selectedItem.findViewById(R.id.play_hint_anim),
                    isAnswerCorrect());

            // The listener is told at once, while the feedback animation is still running.
            if (null != playListener) {
                playListener.onPlayFinished();
            }
        }
    }

    /**
     * Expects a row whose first child is a LinearLayout with a TextView as its own first child;
     * the selected state goes on that LinearLayout and the text turns white, or back to the
     * unselected color. Null views and views that are not RelativeLayouts are ignored.
     */
    public void setChoiceSelected(View view, boolean selected) {
        if (view != null && view instanceof RelativeLayout) {
            LinearLayout playTextBg = (LinearLayout) ((RelativeLayout) view).getChildAt(0);
            if (playTextBg != null && playTextBg instanceof LinearLayout) {
                if (selected) {
                    playTextBg.setSelected(true);
                    ((TextView) playTextBg.getChildAt(0)).setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
                } else {
                    playTextBg.setSelected(false);
                    ((TextView) playTextBg.getChildAt(0)).setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_3196fe));
                }
            }
        }
    }

    /**
     * Shows a pop-up hint icon on the tapped row: a right or wrong sound and icon, plus a frame
     * animation only when correct. The icon scales from 0 to 1 over 200 ms; 400 ms after the scale
     * ends or is cancelled, both hint views are hidden. That is 600 ms in total, the same delay
     * the question fragment waits before moving on.
     */
    public void playFeedbackAnim(final ImageView hintView, final ImageView hintAnimView,
                                 final boolean correct) {
        // The animated view's drawable must be an AnimationDrawable or null; null only skips the
        // start and stop calls.
        final AnimationDrawable animDrawable = (AnimationDrawable) hintAnimView.getDrawable();
        if (correct) {
            host.getUIFragmentHelper().playAudio("music/science/science_question_right.mp3", false);
            //播放正确提示
            hintView.setImageResource(R.drawable.icon_play_arena_right);
            if (animDrawable != null) {
                animDrawable.start();
            }
            hintAnimView.setVisibility(View.VISIBLE);
        } else {
            host.getUIFragmentHelper().playAudio("music/science/science_question_wrong.mp3", false);
            //播放错误提示
            hintView.setImageResource(R.drawable.icon_play_arena_wrong);
            // A wrong answer shows only the static icon; the animated view stays hidden.
            hintAnimView.setVisibility(View.GONE);
        }
        hintView.setVisibility(View.VISIBLE);
        // Scale is reset to zero before animating, so the icon grows from nothing on each pick.
        com.nineoldandroids.view.ViewHelper.setScaleX(hintView, 0.0F);
        com.nineoldandroids.view.ViewHelper.setScaleY(hintView, 0.0F);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(hintView)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200L)
                .scaleX(1.0F).scaleY(1.0F)
                .setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        // The drawable is stopped only when correct, the only case in which it was
                        // started; the cancel path runs the same cleanup.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hintView.setVisibility(View.GONE);
                                if (correct && animDrawable != null) {
                                    animDrawable.stop();
                                }
                                hintAnimView.setVisibility(View.GONE);
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hintView.setVisibility(View.GONE);
                                if (correct && animDrawable != null) {
                                    animDrawable.stop();
                                }
                                hintAnimView.setVisibility(View.GONE);
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                    }
                }).start();
    }

    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    public void setPlayListener(PlayFinishListener listener) {
        playListener = listener;
    }

    public interface PlayFinishListener {
        void onPlayFinished();
    }

}
