/*
 * A RelativeLayout that shows one line of a dialogue read-aloud question: the role's head image,
 * the English and Chinese text, a score badge, and buttons to play the original audio, record, and
 * replay the user's recording. After inflation it connects to a speech scoring controller and to
 * the app-wide player service, and onClick sends taps to play/stopPlayback or
 * startRecording/stopRecording. Scores arrive on scoreCallback and are parsed in handleResult,
 * which writes them back into the QuestionNode, redraws through setData, plays the recording and
 * notifies the adapter's listener. Player states arrive on stateListener, which drives the button
 * animations; the exited and recordState fields make it pause any playback that starts after exit
 * or while recording.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.question.QuestionNode;
import com.cyvorio.rc.base.utils.NetworkUtils;
import com.cyvorio.rc.commons.service.SpeechEngineController;
import com.cyvorio.rc.commons.service.SpeechEngineController.RecordState;
import com.cyvorio.rc.commons.core.speech.ScoreCallback;
import com.cyvorio.rc.commons.core.scoring.MicrophoneChecker;
import com.cyvorio.rc.commons.core.scoring.ScoreParser;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.homework.overview.HWEnAudioQuestionView;
import com.cyvorio.rc.modules.playnative.base.choice.EnglishVoiceAnswerAdapter;
import com.cyvorio.rc.modules.playnative.guide.EnglishVoiceRuleGuide;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音跟读View
 */

public class EnglishVoiceSubView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = EnglishVoiceSubView.class.getSimpleName();

    /**
     * Role taken from question.role in setData; onClick ignores taps while it is still null.
     */
    private QuestionNode.DialogueRole role;
    /**
     * Node being shown; handleResult writes the score, color note and recording URL back into it,
     * so the next setData shows the result.
     */
    private QuestionNode question;

    private ImageView headView;
    private ImageView scoreView;
    private TextView englishText;
    private TextView chineseText;
    private TextView indexText;

    private RelativeLayout voiceControlLayout;
    private ImageView playOriginButton;
    private ImageView recordButton;
    private ImageView playRecordButton;

    private LottieAnimationView anim1;
    private LottieAnimationView anim2;
    private LottieAnimationView recordAnim;

    private LinearLayout recordingLayout;
    private ImageView stopRecordButton;

    /**
     * Frame animation read from the play-origin button's layout drawable; updatePlayAnimation
     * swaps it in while the original audio plays.
     */
    private AnimationDrawable playOriginDrawable;

    private Context context;

    private SpeechEngineController speechController;
    /**
     * Last state passed to setState; onFinishInflate re-applies it to the controller when it is
     * already set.
     */
    private RecordState recordState;
    /**
     * One-shot flag set by exit before it stops a recording, so scoreCallback drops the result of
     * that stopped recording.
     */
    private boolean ignoreResult;

    public VoxResult voxResult;
    private PlayerService playerService;

    /**
     * Which clip was last requested: 1 for the original audio, 2 for the user's recording, 0 after
     * stopPlayback; updatePlayAnimation uses it to pick the button to animate.
     */
    private int playStatus;
    // 播放器状态，4 为正在播放
    private int playState;
    /**
     * Set by exit and cleared by setData or when the window becomes visible; while set, playOrigin
     * does nothing and stateListener pauses any playback that reaches state 4.
     */
    private boolean exited;
    /**
     * Set when the view detaches while the player is in state 1, 2 or 3, so stateListener stays
     * registered long enough to handle that playback; it then unregisters itself.
     */
    private boolean keepListener;

    private View contentMask;
    /**
     * Zero-based position from setIndex, reported back to recordStateListener after a result.
     */
    private int currentIndex;

    private EnglishVoiceAnswerAdapter.RecordStateListener recordStateListener;

    /**
     * Prefix of a per-user preference flag; true, which is the default, means the rule guide has
     * not been shown to that user yet.
     */
    private final String guideKey = "sp_english_rule_guide";


    public EnglishVoiceSubView(Context context) {
        super(context);
        this.context = context;
    }

    public EnglishVoiceSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The context must be an Activity. The controller comes from getSystemService under this
        // custom name, and init registers scoreCallback so that scoring results reach this view.
        Activity activity = (Activity) context;
        speechController = (SpeechEngineController) activity.getSystemService
                ("com.cyvorio.rc.lanvatia");
        speechController.init(activity, scoreCallback);

        // Re-applies a state that setState stored earlier.
        if (recordState != null){
            speechController.setRecordState(recordState);
        }

        // Registers on the shared player; the listener is removed in onDetachedFromWindow, or
        // later from inside stateListener when keepListener is set.
        playerService = (PlayerService) App.getInstance().getSystemService("player_bus");
        playerService.getListeners().addStateListener(stateListener);

        scoreView = (ImageView) findViewById(R.id.iv_score);
        headView = (ImageView) findViewById(R.id.iv_head_photo);
        englishText = (TextView) findViewById(R.id.tv_question_english_content);
        contentMask = findViewById(R.id.view_content_mask);
        chineseText = (TextView) findViewById(R.id.tv_question_chinese_content);
        voiceControlLayout = (RelativeLayout) findViewById(com.cyvorio.dotread.R.id.layout_voice_control);
        playOriginButton = (ImageView) findViewById(R.id.btn_play_origin);
        // The drawable must be read before setImageResource runs; read afterwards, it would return
        // the static selector instead of the frame animation.
        playOriginDrawable = (AnimationDrawable) playOriginButton.getDrawable();
        playOriginButton.setImageResource(com.cyvorio.dotread.R.drawable.selector_english_voice_play_origin);

        recordButton = (ImageView) findViewById(R.id.btn_record);
        playRecordButton = (ImageView) findViewById(R.id.btn_play_record);
        anim1 = (LottieAnimationView) findViewById(R.id.anim_view_1);
        anim2 = (LottieAnimationView) findViewById(R.id.anim_view_2);
        recordAnim = (LottieAnimationView) findViewById(R.id.anim_paly_record);
        anim1.setScale(0.5f);
        anim2.setScale(0.5f);
        recordAnim.setScale(0.5f);

        recordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
        stopRecordButton = (ImageView) findViewById(R.id.btn_stop_record);
        indexText = (TextView) findViewById(R.id.tv_number_index);

        playOriginButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);
        recordAnim.setOnClickListener(this);
        stopRecordButton.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    public void setData(QuestionNode question) {

        // A null question is ignored and the view keeps its previous content. setData uses the
        // views found in onFinishInflate, so it must run after inflation.
        if (question != null) {

            this.question = question;
            this.role = question.role;
            // Resets the exit flags so a reused view accepts playback again.
            exited = false;
            keepListener = false;
            chineseText.setText(role.chineseText);
            voiceControlLayout.setVisibility(VISIBLE);
            recordingLayout.setVisibility(INVISIBLE);
            contentMask.setVisibility(GONE);
            englishText.setVisibility(VISIBLE);

            // 分数标识显示
            if (TextUtils.isEmpty(question.appraise)) {
                scoreView.setVisibility(GONE);
                // With no appraisal yet there is nothing to replay, so the plain text is shown and
                // the replay button is disabled.
                englishText.setText(role.englishRead);
                playRecordButton.setEnabled(false);
            } else {
                scoreView.setVisibility(VISIBLE);
                // Badge thresholds: 91 and above is good, 81–90 fine, 56–80 pass, 55 and below
                // unpass; for example, a score of 80 shows the pass badge.
                if (question.score > 90) {
                    scoreView.setImageResource(R.drawable.icon_voice_score_good);
                } else if (question.score > 80) {
                    scoreView.setImageResource(R.drawable.icon_voice_score_fine);
                } else if(question.score > 55) {
                    scoreView.setImageResource(R.drawable.icon_voice_score_pass);
                } else {
                    scoreView.setImageResource(R.drawable.icon_voice_score_unpass);
                }
                playRecordButton.setEnabled(true);
                // Shows the text colored word by word from colorNote instead of the plain
                // englishRead.
                highlightText(question.colorNote);
            }

            ImageLoader.getInstance().loadImage(role.roleImage, new ImageViewTarget(headView), R.drawable.icon_english_voice_default_head, null);
        }
    }

    /**
     * 设置位置索引
     */
    public void setIndex(int index, int totalCount){
        this.currentIndex = index;
        // index is zero-based, so index 2 with totalCount 5 renders "3/5" with the 3 colored.
        Spanned spanned = Html.fromHtml("<font color='#4faaff'>" + (index + 1) + "</font>/" + totalCount);
        indexText.setText(spanned);
    }

    /**
     * 播放原声
     */
    public void playOrigin() {
        // Auto-plays only when the question is unscored, the view has not exited and questionType
        // is not 19. question is used without a null check, so setData must have run first.
        if (TextUtils.isEmpty(question.appraise) && !exited && question.questionType != 19) {
            play(1, role.audioUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps before setData has supplied a role are ignored.
        if (role == null) return;

        switch (view.getId()) {
            case R.id.btn_play_origin:
                // playState is shared by both clips, so while either clip plays (state 4) this tap
                // only stops it and starts nothing.
                if (4 == playState) {
                    stopPlayback();
                } else{
                    play(1, role.audioUrl);
                }

                break;
            case R.id.btn_record:
                // Pauses any playing audio before recording begins.
                if (4 == playState) {
                    stopPlayback();
                }

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showToast(getContext(), "网络不好，请检查网络");
                } else if (speechController.getEngine() != null) {
                    startRecording();

                    voiceControlLayout.setVisibility(INVISIBLE);
                    recordingLayout.setVisibility(VISIBLE);
                    anim1.setScale(0.5f);
                    anim2.setScale(0.5f);

                    // 录音时遮住英文原文
                    if (question.questionType == 20) {
                        englishText.setVisibility(INVISIBLE);
                        contentMask.setVisibility(VISIBLE);
                    }

                } else {
                    ToastUtil.showToast(context, "出了点小问题，退出后再试一次吧");
                }

                break;
            case R.id.btn_play_record:
                if (4 == playState) {
                    stopPlayback();
                } else {
                    // question.answer holds the recording URL set by handleResult; the button is
                    // enabled only after a score exists.
                    play(2, question.answer);
                }
                break;
            // This animation stands in for the replay button while the recording plays, so tapping
            // it only stops playback.
            case R.id.anim_paly_record:
                if (4 == playState) {
                    stopPlayback();
                }
                break;
            case R.id.btn_stop_record:
                // The controls return to the idle layout at once; the score arrives later through
                // scoreCallback.
                voiceControlLayout.setVisibility(VISIBLE);
                recordingLayout.setVisibility(INVISIBLE);

                if (4 == playState) {
                    stopPlayback();
                }

                stopRecording();
                break;
        }
    }

    /**
     * 开始录音
     */
    public synchronized void startRecording() {
        // Returns early, with a toast, when the microphone is unavailable, the engine is missing
        // or invalid, or there is no reference text.
        if (!MicrophoneChecker.isMicrophoneAvailable()) {
            ToastUtil.showToast(context, "已禁止录音权限");
            return;
        }

        if (speechController.getEngine() == null || !speechController.getEngine().isValid()) {
            ToastUtil.showToast(context, "出了点小问题，退出后再试一次吧");
            return;
        }

        // shortQuestion is the reference sentence passed to the scorer.
        String word = question.shortQuestion;
        if (TextUtils.isEmpty(word)) {
            ToastUtil.showToast(context, "没有测评单词或句子");
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        int volumeMax = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        Logger.i(TAG, "volume: " + volume + ",volumeMax: " + volumeMax);
        // Zero volume only warns; recording still starts.
        if (volume == 0){
            ToastUtil.showToast(context, "音量过小，请增大音量");
        }

        CoreType coreType;
        coreType = CoreType.en_sent_score;

        // Sentence scoring with the rank100 setting. Attaching the audio URL goes with
        // handleResult reading "audioUrl" from the result JSON.
        CoreLaunchParam param = new CoreLaunchParam(true, coreType, word, false);
        Logger.i(TAG, "coreType: " + coreType);
        param.setRank(Rank.rank100);
        param.getRequest().setAttachAudioUrl(true);
        speechController.startRecord(coreType, param);
    }

    /**
     * 设置录音状态
     */
    public void setState(RecordState state) {
        // speechController is assigned in onFinishInflate, so this must not be called before
        // inflation.
        speechController.setRecordState(state);
        recordState = state;
    }

    private void updatePlayAnimation(boolean isPlaying) {
        Logger.d(TAG, "isPlaying:" + isPlaying + ",playStatus:" + playStatus);
        if (isPlaying) {
            // Status 1 runs the frame animation on the origin button. Status 2 hides the replay
            // button and shows the Lottie animation. Status 0 animates neither.
            if (playStatus == 1 && playOriginDrawable != null) {
                playOriginButton.setImageDrawable(playOriginDrawable);
                if (!playOriginDrawable.isRunning()) {
                    playOriginDrawable.start();
                }
            } else if (playStatus == 2) {
                playRecordButton.setVisibility(GONE);
                recordAnim.setScale(0.5f);
                recordAnim.setVisibility(VISIBLE);
            }
        } else {
            // Stopping resets both buttons, whichever clip was playing.
            if (playOriginDrawable != null) {
                if (playOriginDrawable.isRunning()) {
                    playOriginDrawable.stop();
                }
                playOriginButton.setImageResource(com.cyvorio.dotread.R.drawable.selector_english_voice_play_origin);
            }
            playRecordButton.setVisibility(VISIBLE);
            recordAnim.setVisibility(GONE);
        }
    }

    /**
     * 结束录音
     */
    public void stopRecording() {
        // Does nothing when there is no controller or engine.
        if (speechController != null && speechController.getEngine() != null) {
            speechController.stopRecord();
        }
    }

    /**
     * 退出当前界面
     */
    public void exit() {
        exited = true;

        stopPlayback();

        // A state other than START means a recording may be running. It is stopped, ignoreResult
        // makes scoreCallback drop its result, and the state is reset to START at once.
        if (recordState != RecordState.START) {
            if (speechController != null && speechController.getEngine() != null) {
                ignoreResult = true;
                speechController.stopRecord();
                setState(RecordState.START);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible again re-enables playOrigin and playback that stateListener would
        // otherwise pause.
        if (visibility == VISIBLE) {
            exited = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // States 1–3 are treated as playback still pending, so the listener is kept. The state-4
        // branch of stateListener can then pause it if exited or recording, and unregister.
        if (playState == 1 || playState == 2 || playState == 3) {
            keepListener = true;
        }
        if (!keepListener && playerService != null) {
            playerService.getListeners().removeStateListener(stateListener);
        }
    }

    /**
     * 播放音频
     */
    public void play(int type, String url) {
        // The silent-mode and network checks run before playStatus changes, so a refused request
        // leaves the animation state as it was.
        if (AppUtils.isSilentMode(context)) {
            ToastUtil.showToast(getContext(), "当前为静音模式");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showToast(getContext(), "网络不好，请检查网络");
            return;
        }

        // playStatus is set before the URL check, so an empty URL still changes which button would
        // animate.
        playStatus = type;
        if (role == null || (TextUtils.isEmpty(url))) {
            return;
        }

        AudioRequest audioRequest = new AudioRequest(true, url, "");
        try {
            // Exceptions are only printed, so a failed request leaves the player and UI state
            // unchanged.
            playerService.play(audioRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放音频
     */
    private void stopPlayback() {
        // Clearing playStatus makes any later updatePlayAnimation(true) animate neither button.
        playStatus = 0;
        if (playerService != null) {
            try {
                // The player's stop() does nothing; pause() halts the sound that is playing.
                playerService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toasts from these callbacks are posted through ThreadUtils.runOnUiThread; some setState
     * calls run on the calling thread directly.
     */
    private ScoreCallback scoreCallback = new ScoreCallback() {

        @Override
        public void onVolumeChanged(double volume) {
        }

        @Override
        public void onTimeUpdate(long duration) {
            // Timing updates are taken as the sign that recording has begun, so the state becomes
            // RECORDING. Clearing ignoreResult stops a flag left over from an earlier exit from
            // swallowing this new result.
            Logger.d(TAG, "onBeforeLaunch-----duration->" + duration);
            setState(RecordState.RECORDING);
            ignoreResult = false;
        }

        @Override
        public void onScoreError(int errorCode, ErrorCode.ErrorMsg errorMsg) {
            Logger.e(TAG, "onError----errorMsg->" + errorMsg);

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setState(RecordState.START);
                    ToastUtil.showToast(context, "出了点小问题，退出后再试一次吧");
                }
            });
        }

        @Override
        public void onScoreResult(int resultCode, JsonResult jsonResult, RecordFile recordFile) {
            Logger.d(TAG, "onAfterLaunch----resultCode->" + resultCode + " jsonResult->" +
                    jsonResult + " recordFile->" + recordFile);

            // Uses up the one-shot flag set by exit and discards this result.
            if (ignoreResult) {
                ignoreResult = false;
                return;
            }

            // 评分成功
            if (resultCode == 5) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult.getJsonText());

                    // A missing result or info object makes the next line throw; the catch below
                    // then shows the failure toast and resets to START.
                    JSONObject result = jsonObject.optJSONObject("result");
                    JSONObject info = result.optJSONObject("info");
                    // A tipId of 0 means no warning, and the result is handled directly.
                    int errorCode = info.optInt("tipId");
                    Logger.i(TAG, "errorCode: " + errorCode);

                    boolean isErrorCode = false;
                    if (errorCode != 0) {

                        // Codes 10001–10006 are warnings: each except 10001 shows a toast, and the
                        // result is still handled. Codes 10031, 10092, 10093, 10095 and any
                        // unknown code are errors: they toast and reset to START without handling.
                        // For example, 10004 asks the user to move closer and then handleResult
                        // still runs.
                        switch (errorCode) {

                            case 10001:
                                break;

                            // 录音时间过短
                            case 10002:
                            case 10003:
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "录音时间太短啦，请重新录音");
                                    }
                                });
                                break;

                            // 录音质量过低
                            case 10004:
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "录音质量不佳，推荐靠近麦克风重新录音");
                                    }
                                });
                                break;

                            case 10005:
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "录音质量不佳，推荐远离麦克风重新录音");
                                    }
                                });
                                break;

                            // 音频不清晰
                            case 10006:
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "音频不清晰，推荐在安静环境中重新录音");
                                    }
                                });
                                break;

                            // 请开启麦克风权限
                            case 10031:
                                isErrorCode = true;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "请开启麦克风权限");
                                    }
                                });
                                break;

                            // 抱歉，录音出错
                            case 10092:
                                isErrorCode = true;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "抱歉，录音好像出了点问题，请重新录音");
                                    }
                                });
                                break;

                            // 抱歉，录音出错
                            case 10093:
                                isErrorCode = true;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "抱歉，录音好像出了点问题，请重新录音");
                                    }
                                });
                                break;

                            // 抱歉，录音出错
                            case 10095:
                                isErrorCode = true;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "抱歉，录音好像出了点问题，请重新录音");
                                    }
                                });
                                break;

                            default:
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), "抱歉，录音好像出了点问题，请重新录音");
                                    }
                                });
                                isErrorCode = true;
                                break;
                        }

                        if (isErrorCode) {
                            setState(RecordState.START);
                        } else {
                            handleResult(jsonObject);
                        }

                    }else {
                        handleResult(jsonObject);
                    }

                } catch (Exception e) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), "抱歉，评分失败，请重新录音");
                        }
                    });
                    setState(RecordState.START);
                    e.printStackTrace();
                }
            } else {
                // Any result code other than 5 is a failure: errId 60010 shows the network toast,
                // an unparsable or other body shows the generic toast, and the state always
                // returns to START.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonResult.getJsonText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    if (jsonObject.optInt("errId") == 60010) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getContext(), "网络开小差了~");
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getContext(), "抱歉，评分失败，请重新录音");
                            }
                        });
                    }
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), "抱歉，评分失败，请重新录音");
                        }
                    });
                }
                setState(RecordState.START);
            }
        }
    };

    private StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest audioRequest, final int state) {
            // Every state is stored, so onClick can tell whether audio is playing (4).
            playState = state;
            Logger.d(TAG, "playVoiceState:" + playState + ",mCurrentState:"
                    + recordState + ",isExit:" + exited);
            switch (state) {
                // States -1, 5, 6, 7 and 8 are all treated as playback ended, and the buttons
                // return to idle.
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayAnimation(false);
                        }
                    });
                    break;
                case 4:
                    // Playback that starts after exit or during recording is paused at once. A
                    // listener kept alive past detach unregisters here, since this was the last
                    // work it was kept for.
                    if (exited || recordState == RecordState.RECORDING) {
                        stopPlayback();

                        if (keepListener && playerService != null) {
                            keepListener = false;
                            playerService.getListeners().removeStateListener(stateListener);
                        }
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayAnimation(true);
                            }
                        });
                    }
                    break;
            }
        }
    };


    /**
     * 处理评分结果
     */
    private void handleResult(JSONObject jsonObject) {
        // Runs on the scoring callback's thread; only the final UI step is posted to the main
        // thread.
        setState(RecordState.RESULT);
        voxResult = new VoxResult();
        voxResult.scoreType = 2;
        voxResult.audioUrl = "http://" + jsonObject.optString("audioUrl") + ".mp3";

        // Stores the score type in subject and the URL in answer, which the replay button and the
        // auto-play below use.
        question.subject = voxResult.scoreType;
        question.answer = voxResult.audioUrl;

        JSONObject result = jsonObject.optJSONObject("result");
        if (result != null){
            voxResult.result = result.toString();
            // ScoreParser compares the result with englishRead and fills voxResult's colorNote and
            // appraise, which are copied into the node below.
            ScoreParser.parseScoreWithText(role.englishRead, result, voxResult);
            voxResult.overall = result.optInt("overall");

            // The overall score goes into both nodeIndex and score; score drives the badge
            // thresholds in setData.
            question.nodeIndex = voxResult.overall;
            question.colorNote = voxResult.colorNote;
            question.appraise = voxResult.appraise;
            question.score = voxResult.overall;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a non-empty appraise, setData now shows the badge, enables replay and
                // highlights the words.
                EnglishVoiceSubView.this.setData(question);
                // The first time for each user the rule guide is shown, and the recording plays
                // when the guide is dismissed; after that it plays right away.
                if (PrefsUtils.getBoolean(guideKey + AppUtils.getUserName(), true)){
                    showGuide();
                }else{
                    play(2, question.answer);
                }
                // setRecordStateListener must have been called before a result arrives, or this
                // line throws.
                recordStateListener.onRecordStateChanged(currentIndex);
            }
        });

    }

    private void showGuide(){
        GuideBuilder mGuideBuilder = new GuideBuilder((Activity) context);
        mGuideBuilder.setTargetView(null)
                .setAlpha(180)
                .setAutoDismiss(true)
                .addComponent(new EnglishVoiceRuleGuide())
                .setGuideListener(new GuideBuilder.GuideListener() {
                    @Override
                    public void onShown(String key) {

                    }

                    @Override
                    public void onDismiss(String key) {
                        // Replays the user's recording once the guide closes.
                        play(2, question.answer);
                    }
                }, "two")
                .show((Activity) context);
        // The flag is cleared as soon as the guide is shown, so it will not appear again for this
        // user however it is closed.
        PrefsUtils.putBoolean(guideKey + AppUtils.getUserName(), false);
    }

    /**
     * 高亮英文文本
     */
    private void highlightText(String colorNote) {
        // ScoreList parses colorNote into items, each with a begin index, an inclusive end index
        // and a score that getColor maps to a color.
        HWEnAudioQuestionView.ScoreList scoreList = new HWEnAudioQuestionView.ScoreList(colorNote);
        SpannableStringBuilder textSb = new SpannableStringBuilder(role.englishRead);
        // With empty text no spans are applied and englishText keeps whatever it showed before.
        if (!TextUtils.isEmpty(role.englishRead)) {
            int size = scoreList.items.size();
            for (int i = 0; i < size; i++) {
                // Only items whose end index falls inside the text are colored; the span end is
                // endIndex + 1 because the end index is inclusive. For "Hi there" (length 8), an
                // item 3..7 colors "there", and an item ending at 8 is skipped.
                if (scoreList.items.get(i).endIndex < role.englishRead.length() && scoreList.items.get(i).endIndex + 1 <= role.englishRead.length()) {
                    textSb.setSpan(new ForegroundColorSpan(scoreList.getColor(scoreList.items.get(i).score)), scoreList.items.get(i).beginIndex, scoreList.items.get(i).endIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            englishText.setText(textSb);
        }
    }

    /**
     * Must be set before any scoring result arrives, because handleResult calls this listener
     * without a null check.
     */
    public void setRecordStateListener(EnglishVoiceAnswerAdapter.RecordStateListener recordStateListener){
        this.recordStateListener = recordStateListener;
    }

}
