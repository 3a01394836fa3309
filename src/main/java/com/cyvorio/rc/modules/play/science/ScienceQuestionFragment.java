/*
 * Runs a timed science quiz in which the learner drags one of three answer labels onto a fill-in
 * target. The drop is scored against the question's right answer, shown as right or wrong,
 * recorded, and followed by the next question. Arguments supply the map theme, the question set,
 * the level and whether it is the last level, and the theme supplies every background and option
 * image. Answers and elapsed times for each question go into the inherited record maps and are
 * posted as one JSON submission after the last question or when the five-minute limit runs out. A
 * guide shown once per user holds back the countdown until it is dismissed, and the question's own
 * audio pauses the background music while it plays.
 */
package com.cyvorio.rc.modules.play.science;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.QuestionAnalysisResult;
import com.cyvorio.rc.base.bean.SectionQuestions;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.play.answer.AnswerTimerFragment;
import com.cyvorio.rc.modules.science.ScienceMapFragment;
import com.cyvorio.rc.modules.science.ScienceResultHelper;
import com.cyvorio.rc.modules.science.ScienceTheme;
import com.cyvorio.rc.modules.science.guide.AnswerDownGuide;
import com.cyvorio.rc.modules.science.guide.AnswerUpGuide;
import com.cyvorio.rc.modules.science.guide.AudioGuide;
import com.cyvorio.rc.modules.play.science.widgets.DragPanel;
import com.cyvorio.rc.modules.play.science.widgets.DraggableGhostText;
import com.cyvorio.rc.modules.play.science.widgets.DraggableText;
import com.cyvorio.rc.modules.play.science.widgets.DroppableImage;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScienceQuestionFragment extends AnswerTimerFragment<QuestionAnalysisResult> {

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Every value comes from the arguments; the question set must hold at least one question,
        // since the first one is read here and get(0) throws on an empty list.
        mapId = getArguments().getString("bundle_args_science_map_id");
        homeworkInfo = (SectionQuestions) getArguments().getSerializable("bundle_args_homework_info");
        currentQuestion = homeworkInfo.questions.get(0);
        isLastLevel = getArguments().getBoolean("science_is_last_level");
        level = getArguments().getInt("science_level");
        return View.inflate(getContext(), R.layout.layout_play_science, null);
    }

    @AttachViewId(R.id.iv_play_science_back)
    private View backView;
    @AttachViewId(R.id.tv_play_science_timer)
    private TextView timerView;
    @AttachViewId(R.id.tv_play_science_index)
    private TextView indexView;
    @AttachViewId(R.id.tv_play_science_content)
    private TextView contentView;
    @AttachViewId(R.id.iv_play_science_img)
    private ImageView imageView;
    @AttachViewId(R.id.tv_play_science_audio)
    private ImageView audioView;
    /**
     * The three drag sources; showQuestion fills them from the first three options, and their
     * choice codes are compared with rightAnswer when dropped.
     */
    @AttachViewId(R.id.di_play_science_answer1)
    private DraggableText answerView1;
    @AttachViewId(R.id.di_play_science_answer2)
    private DraggableText answerView2;
    @AttachViewId(R.id.di_play_science_answer3)
    private DraggableText answerView3;
    /**
     * Drop target; dropListener is its capture listener, and its width is recomputed after layout
     * to keep the drawable's aspect ratio.
     */
    @AttachViewId(R.id.di_play_science_fill_in)
    private DroppableImage fillInImage;
    @AttachViewId(R.id.iv_play_science_fill_in_bg)
    private ImageView fillInBackground;
    @AttachViewId(R.id.iv_play_science_bg)
    private ImageView backgroundImage;
    @AttachViewId(R.id.iv_play_science_left_bg)
    private ImageView leftBackground;
    @AttachViewId(R.id.iv_play_science_right_bg)
    private ImageView rightBackground;
    @AttachViewId(R.id.iv_play_science_bottom_bg)
    private ImageView bottomBackground;
    @AttachViewId(R.id.dragPanel)
    private DragPanel dragPanel;

    /**
     * Plays the question audio; audioListener is registered on it for as long as the view exists.
     */
    @SystemService("player_bus")
    PlayerService playerBus;

    /**
     * When true, the submission result is also passed to showResult.
     */
    private boolean isLastLevel;
    private int level;
    /**
     * Url of the question audio last started here, used to ignore player events that belong to
     * other requests.
     */
    private String playingAudioUrl;
    private ValueAnimator soundAnimator;
    private SectionQuestions homeworkInfo;
    private SectionQuestions.Question currentQuestion;
    /**
     * Index 0 is the idle icon shown while audio is stopped; the animation steps through the later
     * entries.
     */
    private int soundIcons[] = {R.drawable.icon_play_science_sound_3, R.drawable.icon_play_science_sound_1,
            R.drawable.icon_play_science_sound_2, R.drawable.icon_play_science_sound_3};
    private String mapId;
    private String rightImageUrl;
    private String wrongImageUrl;

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        // Added here and removed in releaseResources, which runs on view destruction and on a
        // confirmed quit.
        playerBus.getListeners().addStateListener(audioListener);
        getUIFragmentHelper().playAudio("music/science/science_queston_bg.mp3", true);
        loadQuestionImages(mapId);
        // Five minutes, matching the 300 seconds counted down in shouldTick.
        setTimeLimit(5 * 60 * 1000);
        timerView.setText("00:00");
        setAudioIcon(soundIcons[0]);
        imageView.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        fillInImage.setCaptureListener(dropListener);
        // Keeps the question image at 16:9 of the screen width, e.g. 1080 px wide gives 1080 * 9 /
        // 16 = 607 px high.
        imageView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        audioView.setOnClickListener(clickListener);
        // Posted so it runs after layout, when getHeight is known; the width follows the
        // drawable's ratio, e.g. height 200 with a 300x150 drawable gives 200 * 2.0 = 400.
        fillInImage.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fillInImage.getLayoutParams();
                Drawable drawable = fillInImage.getDrawable();
                params.width = (int) (fillInImage.getHeight() *
                        ((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight()));
                fillInImage.setLayoutParams(params);
            }
        });
        showQuestion();
        // The guide flag is stored per user and defaults to true, so the guide shows until
        // showAnswerGuide writes false.
        boolean showGuide = PrefsUtils.getBoolean("science_guide_play" + AppUtils.getUserId(),
                true);
        if (showGuide) {
            // With the guide, the countdown is not started here; dismissing the second guide step
            // calls markStart and sendTick instead.
            start();
            // Queued rather than called directly so the guide is built after the current setup
            // work has finished.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnswerGuide();
                }
            }, 0);
        } else {
            markStart();
            sendTick();
        }
    }


    /**
     * Resolves every themed asset by file name through the map's theme and applies it to the
     * backgrounds, option labels and fill-in target; nextQuestion calls it again for each
     * question, which also restores the normal fill-in image after a right or wrong mark.
     */
    private void loadQuestionImages(String mapId) {
        ScienceTheme mapDirHelper = new ScienceTheme(mapId);
        String bgUrl = mapDirHelper.getImagePath("science_question_bgLine.png");
        String leftUrl = mapDirHelper.getImagePath("science_question_bgLeft.png");
        String rightUrl = mapDirHelper.getImagePath("science_question_bgRight.png");
        String bottomUrl = mapDirHelper.getImagePath("science_question_bgBottom.png");
        ImageLoader.getInstance().loadImage(bgUrl, backgroundImage, 0);
        ImageLoader.getInstance().loadImage(leftUrl, leftBackground, 0);
        ImageLoader.getInstance().loadImage(rightUrl, rightBackground, 0);
        // The bottom strip is loaded without a target view so its height can be set from the
        // bitmap's ratio before display, posted to the view so its measured width is used, e.g. a
        // 750x150 bitmap on a 1080 px wide view gives 0.2 * 1080 = 216 px.
        ImageLoader.getInstance().loadImage(bottomUrl, null, 0, new ImageLoadListener() {
            @Override
            public void onProgressUpdate(String iurl, View v, int cprogress,
                                         int tprogress) {

            }

            @Override
            public void onLoadComplete(String iurl, final Bitmap bitmap,
                                       Object extra) {
                if (bitmap != null) {
                    bottomBackground.post(new Runnable() {
                        @Override
                        public void run() {
                            float scale = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBackground.getLayoutParams();
                            params.height = (int) (scale * bottomBackground.getMeasuredWidth());
                            bottomBackground.setLayoutParams(params);
                            bottomBackground.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });

        String normalUrl = mapDirHelper.getImagePath("science_question_optionNormal.png");
        String pressUrl = mapDirHelper.getImagePath("science_question_optionMoving.png");
        String correctUrl = mapDirHelper.getImagePath("science_question_optionBg.png");
        // All three labels get the same three theme images, so they look alike before and during a
        // drag.
        answerView1.setBackgrounds(normalUrl, pressUrl, correctUrl);
        answerView2.setBackgrounds(normalUrl, pressUrl, correctUrl);
        answerView3.setBackgrounds(normalUrl, pressUrl, correctUrl);
        int textColor = mapDirHelper.getColor("qusetionOptionTitleColor");
        answerView1.setTextColor(textColor);
        answerView2.setTextColor(textColor);
        answerView3.setTextColor(textColor);

        String fillInOptionUrl = mapDirHelper.getImagePath("science_question_answerBoard_optionNormal.png");
        // Kept in fields because the drop handler swaps the fill-in image to one of them after
        // each answer.
        rightImageUrl = mapDirHelper.getImagePath("science_question_answerBoard_optionRight.png");
        wrongImageUrl = mapDirHelper.getImagePath("science_question_answerBoard_optionWrong.png");
        ImageLoader.getInstance().loadImage(fillInOptionUrl, fillInImage, R.drawable.icon_play_science_fillin_normal);
        ImageLoader.getInstance().loadImage("", fillInBackground, R.drawable.bg_play_science_fillin_normal);
    }

    /**
     * Label captured by the last drop; resetRunnable puts it back and nextQuestion records its
     * choice as the answer.
     */
    private DraggableText currentDraggable;
    /**
     * Touch on the panel is turned off until resetRunnable turns it back on, so no second label
     * can be dropped while feedback plays. The sound plays at once, the ghost glides into the
     * target, then the target shows the right or wrong image, and the reset follows 300 ms later.
     */
    private DroppableImage.CaptureListener dropListener = new DroppableImage.CaptureListener() {
        @Override
        public void onCaptured(DraggableText draggableText) {
            dragPanel.setEnableTouchEvent(false);
            currentDraggable = draggableText;
            // Right means the label's choice code equals the question's rightAnswer string
            // exactly.
            final boolean isRight = currentQuestion.rightAnswer.equals(draggableText.getChoice());
            if (isRight) {
                getUIFragmentHelper().playAudio("music/science/science_question_right.mp3", false);
            } else {
                getUIFragmentHelper().playAudio("music/science/science_question_wrong.mp3", false);
            }
            animateDragToImage(currentDraggable, fillInImage, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().loadImage(isRight ? rightImageUrl : wrongImageUrl, fillInImage,
                                    isRight ? R.drawable.icon_play_science_fillin_right : R.drawable.icon_play_science_fillin_wrong);
                            ImageLoader.getInstance().loadImage("", fillInBackground,
                                    isRight ? R.drawable.bg_play_science_fillin_right : R.drawable.bg_play_science_fillin_wrong);
                            ThreadUtils.postDelayed(resetRunnable, 300L);
                        }
                    }, 0);

                }
            });
        }


    };
    private int questionIndex = 0;

    /**
     * Last step of the drop sequence; it clears the target's capture and resets the label before
     * advancing, so the next question starts with all three labels in place.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            fillInImage.clearCapturedDraggable();
            fillInImage.releaseCapture();
            currentDraggable.reset();
            dragPanel.setEnableTouchEvent(true);
            nextQuestion();
        }
    };

    /**
     * Records the dropped choice and the elapsed time under the question id, restarts the
     * per-question clock with markStart, then either submits or shows the next question.
     */
    private void nextQuestion() {
        //save the user's current answer and time
        if (currentDraggable != null) {
            getRecord().setAnswers(currentQuestion.questionId, currentDraggable.getChoice());
        }
        getRecordMap().put(currentQuestion.questionId, getElapsed());
        markStart();
        // The last index completes the set, e.g. with 5 questions index 4 submits; false marks the
        // submission as not automatic, unlike the timeout path.
        if (questionIndex == homeworkInfo.questions.size() - 1) {
            start();
            submitAnswers(false);
        } else {
            ++questionIndex;
            currentQuestion = homeworkInfo.questions.get(questionIndex);
            loadQuestionImages(mapId);
            showQuestion();
        }
    }


    private void showQuestion() {
        // Shows a one-based counter, e.g. index 0 of 5 questions reads 1/5题.
        indexView.setText((questionIndex + 1) + "/" + homeworkInfo.questions.size() + "题");
        contentView.setText(currentQuestion.text);
        ImageLoader.getInstance().loadImage(currentQuestion.imageUrl, new RoundedImageDisplayer(imageView, DensityUtils.dip2px(6.0F)), R.drawable.bg_corner_6_e5e5e5, null);
        List<QuestionOption> options = currentQuestion.options;
        // Only the first three options are used; with fewer than three the labels keep their
        // previous text and choices.
        if (options.size() >= 3) {
            answerView1.reset();
            answerView2.reset();
            answerView3.reset();
            answerView1.setText(options.get(0).item);
            answerView2.setText(options.get(1).item);
            answerView3.setText(options.get(2).item);
            answerView1.setChoice(options.get(0).code);
            answerView2.setChoice(options.get(1).code);
            answerView3.setChoice(options.get(2).code);
        }
    }


    /**
     * Every click plays the click sound first; the question image is registered too but has no
     * case, so clicking it only plays that sound.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            switch (id) {
                case R.id.iv_play_science_back:
                    // finish is overridden here to ask for confirmation instead of leaving at
                    // once.
                    finish();
                    break;
                case R.id.tv_play_science_audio:
                    if (!TextUtils.isEmpty(currentQuestion.audioUrl)) {
                        // isAudioPlaying is set only by audioListener, so it follows the player's
                        // reported state for this question's url.
                        if (!isAudioPlaying) {
                            playAudio(currentQuestion.audioUrl);
                        } else {
                            // While audio plays, a click pauses the background music and calls the
                            // player's no-argument play.
                            try {
                                getUIFragmentHelper().pauseAudio();
                                playerBus.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The event is tracked only when the question has audio.
                        AnalyticsUtils.trackEventName("b_science_level_mission_question_audio");
                    }
                    break;
            }
        }
    };

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
    }

    /**
     * startTimerTick posts its message once; timerStarted stays true, so later calls in the last
     * seconds add nothing.
     */
    private boolean timerStarted = false;
    private boolean timerRunning = true;

    private void startTimerTick() {
        if (!timerStarted) {
            timerRunning = true;
            // Integer.MAX_VALUE is the message code, the same one stopTimerTick removes.
            handler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 1000);
            timerStarted = true;
        }
    }

    private void stopTimerTick() {
        handler.removeMessages(Integer.MAX_VALUE);
        timerRunning = false;
    }


    /**
     * Counts down 300 seconds from getPageElapsed, truncated to whole seconds, e.g. 295400 ms
     * elapsed leaves 300 - 295 = 5. In the last 10 seconds the text colour flips each half second
     * by the parity of elapsed/500, and the warning sound plays on odd halves: 295400/500 = 590 is
     * even, so pale; 295600/500 = 591 is odd, so orange with sound.
     */
    @Override
    protected boolean shouldTick() {
        if (currentQuestion != null) {
            long currentTime = getPageElapsed();
            int leftTime = (int) (300 - currentTime / 1000);
            if (leftTime <= 10) {
                if (currentTime / 500 % 2 == 1) {
                    getUIFragmentHelper().playAudio("music/science/science_question_time.mp3", false);
                    timerView.setTextColor(0xFFFFA200);
                } else {
                    timerView.setTextColor(0xFFF9F7EA);
                }
                startTimerTick();
            }
            // At zero the current question is recorded with an empty answer and its time, the set
            // is submitted as automatic, and returning false stops further ticks.
            if (leftTime <= 0) {
                timerView.setText("00:00");
                getRecord().setAnswers(currentQuestion.questionId, "");
                getRecordMap().put(currentQuestion.questionId, getElapsed());
                submitAnswers(true);
                stopTimerTick();
                return false;
            } else {
                timerView.setText(TimeFormatUtils.formatTime(leftTime));
            }
        } else {
            // Until a question is set, the display shows the full 300 seconds.
            timerView.setText(TimeFormatUtils.formatTime(300));
        }
        return true;

    }

    /**
     * Releases before the parent's teardown so the ticks, the animation and the player listener
     * stop with the view.
     */
    @Override
    public void onDestroyViewImpl() {
        releaseResources();
        super.onDestroyViewImpl();
    }

    @Override
    public void onQuitConfirmed() {
        super.onQuitConfirmed();
        releaseResources();
        // super.finish is needed because this class's finish only opens the confirm dialog again.
        super.finish();
    }

    /**
     * Cancels the ticks and the sound animation, resets the icon and drops the player listener.
     */
    private void releaseResources() {
        cancelTick();
        stopSoundAnimation();
        playerBus.getListeners().removeStateListener(audioListener);
    }

    @Override
    public void finish() {
        // Only shows the confirmation dialog instead of closing.
        showConfirmDialog("", "确定要放弃本次答题吗?");
    }


    /**
     * After the parent's handling, starts the data load that posts the answers, and closes any
     * open retry or confirm dialog so a timed-out or repeated submission does not leave one on
     * screen.
     */
    @Override
    public void submitAnswers(boolean auto) {
        super.submitAnswers(auto);
        loadDefaultData(2);
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Builds one submission and ignores type: sectionId plus one entry per question in set order,
     * with an empty answer and a spendTime of 0 for any question that has none recorded. It waits
     * 1500 ms before posting, and returns null when the JSON cannot be built or the wait is
     * interrupted.
     */
    @Override
    public DataResponse onProcess(int type, int updateType, Object... objects) {
        try {
            Thread.sleep(1500);
            String url = ApiUrls.getSubmitScienceAnswersUrl();
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            jsonObject.put("sectionId", homeworkInfo.sectionId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < homeworkInfo.questions.size(); ++i) {
                String id = homeworkInfo.questions.get(i).questionId;
                Long itemTime = getRecordMap().get(id);
                String answer = getAnswerMap().get(id);
                JSONObject itemJson = new JSONObject();
                itemJson.put("questionId", id);
                itemJson.put("answer", TextUtils.isEmpty(answer) ? "" : answer);
                itemJson.put("spendTime", itemTime == null ? 0L : itemTime.longValue());

                jsonArray.put(itemJson);
            }
            jsonObject.put("answerList", jsonArray);

            return new RequestBuilder<QuestionAnalysisResult>().post(url, null, jsonObject.toString(), new QuestionAnalysisResult());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The response is treated as the submit result; results are shown only on the last level.
     */
    @Override
    public void onGet(int type, int updateType, DataResponse response, Object... objects) {
        super.onGet(type, updateType, response, objects);
        onAnswer((QuestionAnalysisResult) response);
        if (isLastLevel) {
            showResult((QuestionAnalysisResult) response);
        }
    }

    /**
     * A failed submission shows a retry dialog; submitAnswers closes it when answers are submitted
     * again.
     */
    @Override
    public void onFail(int type, int updateType, DataResponse response, Object... objects) {
        super.onFail(type, updateType, response, objects);
        showRetryDialog("答题结果提交失败，请重试！");
    }

    /**
     * Skipped when the fragment has no host, since getResources needs an attached fragment; each
     * call decodes the bitmap again.
     */
    private void setAudioIcon(int iconId) {
        if (getHost() != null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconId);
            audioView.setImageBitmap(bmp);
        }
    }

    /**
     * Pauses the background music first; the url is stored after play so audioListener can match
     * events to it, and any exception from the player is only printed.
     */
    private void playAudio(String url) {
        try {
            getUIFragmentHelper().pauseAudio();
            playerBus.play(new AudioRequest(true, url, ""));
            playingAudioUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAudioPlaying;

    /**
     * 问题音频的监听器
     */
    private StateListener audioListener = new StateListener() {
        // Reacts only to events for playingAudioUrl. State 4 starts the icon animation and marks
        // audio as playing; states 5 to 8 stop the animation, resume the background music and mark
        // it stopped; -1 posts a failure toast to the UI queue; other states are ignored.
        @Override
        public void onStateChanged(AudioRequest audioRequest, int state) {
            if (audioRequest == null || TextUtils.isEmpty(playingAudioUrl) ||
                    !playingAudioUrl.equals(audioRequest.getUrl())) {
                return;
            }
            switch (state) {
                case 4:
                    startSoundAnimation();
                    isAudioPlaying = true;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    stopSoundAnimation();
                    getUIFragmentHelper().resumeAudio();
                    isAudioPlaying = false;
                    break;
                case -1:
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), "音频播放失败");
                        }
                    }, 0);
                    break;
            }
        }
    };

    /**
     * Cycles the icon through soundIcons from index 1 once per second, repeating until
     * stopSoundAnimation cancels it; the animator is kept in soundAnimator for that cancel.
     */
    private void startSoundAnimation() {
        if (soundIcons.length > 0) {
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{1, soundIcons.length});
            animator.setDuration(1000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    setAudioIcon(soundIcons[value]);
                }
            });
            animator.start();
            soundAnimator = animator;
        }
    }

    /**
     * 停止声音图标动画
     */
    private void stopSoundAnimation() {
        // Only a non-null animator is cancelled, so this also works before any animation has
        // started; the icon is reset to the idle entry in both cases.
        if (soundAnimator != null) {
            soundAnimator.cancel();
        }
        setAudioIcon(soundIcons[0]);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Removes any pending reset so nextQuestion does not run on a destroyed fragment after the
        // 300 ms delay.
        ThreadUtils.getUiHandler().removeCallbacks(resetRunnable);
    }

    /**
     * draggableText move to  dropableImage animation
     *
     * @param draggableText
     * @param dropableView
     */
    private void animateDragToImage(final DraggableText draggableText, final DroppableImage dropableView,
                                    final Animator.AnimatorListener listener) {
        // If any piece is missing, nothing animates and the given listener is not called.
        if (draggableText == null || draggableText.ghostView == null || dropableView == null) {
            // 没有可拖动的参照物或者拖动完就丢失
            return;
        }
        final DraggableGhostText ghostView = draggableText.ghostView;
        // The pivot sits at the top-left, so scaling keeps that corner fixed and the scaled ghost
        // lines up with the target's corner after translation.
        ViewHelper.setPivotX(ghostView, 0.0f);
        ViewHelper.setPivotY(ghostView, 0.0f);
        float sourceX = ghostView.getWidth();
        float sourceY = ghostView.getHeight();
        float targetX = dropableView.getWidth();
        float targetY = dropableView.getHeight();
        // The scale factors fit the ghost to the target, e.g. a 200x80 ghost onto a 300x120 target
        // gives 1.5 and 1.5.
        final float scaleX = targetX / sourceX;
        final float scaleY = targetY / sourceY;

        int[] location1 = new int[2];
        int[] location2 = new int[2];
        dropableView.getLocationOnScreen(location1);
        ghostView.getLocationOnScreen(location2);

        ghostView.getLocationOnScreen(location2);
        // Offset from ghost to target in screen pixels, e.g. a target at (500, 300) and a ghost at
        // (100, 900) give x = 400, y = -600.
        final int x = location1[0] - location2[0];
        final int y = location1[1] - location2[1];

        AnimatorSet animSet = new AnimatorSet();
        // Single-value animators run from the property's current value to the given end value.
        ObjectAnimator animX = ObjectAnimator.ofFloat(ghostView, "translationX", new float[]{x});
        ObjectAnimator animY = ObjectAnimator.ofFloat(ghostView, "translationY", new float[]{y});
        animX.setInterpolator(new DecelerateInterpolator(1.5f));
        animY.setInterpolator(new DecelerateInterpolator(1.5f));
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(ghostView, "scaleX", new float[]{scaleX});
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(ghostView, "scaleY", new float[]{scaleY});
        // All four run together for 1 s after a 200 ms delay, and the listener receives the end of
        // the whole set.
        animSet.setDuration(1000L);
        animSet.setStartDelay(200L);
        animSet.play(animX).with(animY).with(animScaleX).with(animScaleY);
        animSet.addListener(listener);
        animSet.start();
    }

    /**
     * Passes this level and the result's passed flag on; a null result shows nothing.
     */
    public void showResult(QuestionAnalysisResult answerInfo) {
        if (answerInfo != null) {
            ScienceResultHelper.sendScienceResult(this, answerInfo, level, answerInfo.passed);
        }
    }


    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ScienceMapFragment.class};
    }
    //-------------------------guide
    private void showAnswerGuide(){
        // First guide step: highlights the audio button and marks the guide as seen for this user
        // at once, so it is not shown again even if the steps are left unfinished.
        new GuideBuilder(getActivity())
                .setTargetView(audioView)
                .setAlpha(180).setHighlightPadding(29).setShape(1)
                .addComponent(new AudioGuide()).setGuideListener(guideListener, AUDIO_KEY)
                .show(this);
        PrefsUtils.putBoolean("science_guide_play" + AppUtils.getUserId(), false);
    }

    private void showAudioGuide(){
        // Second step, opened when the first is dismissed: highlights the middle answer label with
        // the two answer components.
        new GuideBuilder(getActivity())
                .setTargetView(answerView2)
                .setAlpha(180).setHighlightPadding(29).setShape(1)
                .addComponent(new AnswerUpGuide())
                .addComponent(new AnswerDownGuide())
                .setGuideListener(guideListener, ANSWER_KEY)
                .show(this);
    }
    private static final String AUDIO_KEY = "science_guide_audio";
    private static final String ANSWER_KEY = "science_guide_answer";
    /**
     * Chains the steps by key: dismissing the audio step opens the answer step, and dismissing
     * that one starts the clock with markStart and sendTick, the same start used when no guide is
     * shown.
     */
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String key) {
        }

        @Override
        public void onDismiss(String key) {
            switch (key){
                case AUDIO_KEY:{
                    showAudioGuide();
                }break;
                case ANSWER_KEY:{
                    markStart();
                    sendTick();

                }break;
            }
        }
    };


}
