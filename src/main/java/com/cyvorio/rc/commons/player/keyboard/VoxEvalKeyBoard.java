/*
 * Voice-evaluation keyboard that shows one of three inflated layouts by state: READY holds the
 * start and replay buttons and an optional word-audio button, RECORDING a stop button with wave
 * animations, and REPLAY a loading animation. A start tap runs the checks in startRecording and
 * then SpeechEvaluator.startEvaluate with recordListener. Those callbacks switch to the UI thread,
 * change state and keep the latest VoxResult, then show a dialog, report the result, or start
 * playback through voiceCallback, whose onFinish reports and returns to READY. setup must supply
 * the evaluation text before recording, and subclasses react through the empty record hooks and
 * onResult.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.audio.AudioCache;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.core.speech.RecordCallback;
import com.cyvorio.rc.commons.core.scoring.MicrophoneChecker;
import com.cyvorio.rc.commons.core.scoring.RecordListener;
import com.cyvorio.rc.commons.core.scoring.SpeechEvaluator;
import com.cyvorio.rc.commons.core.scoring.VoiceCallback;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.CommonDialog;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.player.error.VoxErrorDialog;
import com.cyvorio.rc.commons.widgets.BoxLottieAnimationView;
import com.cyvorio.rc.commons.widgets.WordPlayView;

import java.io.File;

/**
 * 语音测评的键盘
 * 
 */
public class VoxEvalKeyBoard extends KeyBoardView implements RecordCallback {
	
	/** 键盘的状态 */
	public enum KeyBoardState {
		READY, // 一开始打开键盘就是这个
		RECORDING, // 录音进行中
		REPLAY // 录音完成后显示回放
	}
	
	/**
	 * Only setState changes this; voiceCallback.onFinish reads it to tell a manual replay from the
	 * playback that follows a recording.
	 */
	protected KeyBoardState state = KeyBoardState.READY;
	
	private RelativeLayout startLayout, repeatLayout, recordingLayout;
	private ImageView startButton, replayButton;
	private BoxLottieAnimationView leftWave, rightWave;
	protected ImageView recordingStopView;
	private PlayerService playerService;
	private CommonView audioService;
	private View replayingView;
	
	protected SpeechEvaluator speechEvaluator;
	private CommonDialog confirmDialog;
	/** 测评类型 */
	private SpeechEvaluator.EvalType evalType;
	/** 测评文字 */
	private String evalText;
	/** 单词音频 */
	private String audioUrl;
	private VoxErrorDialog errorDialog;
	/**
	 * Holds the latest result from recordListener, or the zero-score result built by
	 * showRecordFailed. setup clears it, and READY enables the replay button only when it is
	 * non-null.
	 */
	protected VoxResult voxResult;
	private WordPlayView wordPlayView;

	public VoxEvalKeyBoard(Context context) {
		super(context);
		initViews();
	}
	
	public VoxEvalKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/** 设置测评文字的属性 */
	public void setup(SpeechEvaluator.EvalType evalType, String text, String audioUrl) {
		this.evalType = evalType;
		evalText = text;
		this.audioUrl = audioUrl;
		// Clearing the result disables replay the next time READY is shown.
		voxResult = null;
		setupWordPlay();
	}
	
	/** 初始化视图 */
	private void initViews() {
		// The player service comes from the application, while the evaluator and the audio service
		// come from this view's context.
		playerService = (PlayerService) BaseApp.getInstance().getSystemService("player_bus");
		speechEvaluator = (SpeechEvaluator) getContext().getSystemService("vox_eval_srv");
		audioService = (CommonView) getContext().getSystemService("srv_bg_audio");
		setBackgroundColor(getResources().getColor(R.color.color_white_90));
		
		//开始答题按钮
		startLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_start, null);
		startButton = (ImageView) startLayout.findViewById(R.id.iv_keyboard_vox_start);
		replayButton = (ImageView) startLayout.findViewById(R.id.iv_keyboard_vox_start_replay);
		replayingView = startLayout.findViewById(R.id.lav_keyboard_vox_start_replaying);
		wordPlayView = (WordPlayView) startLayout.findViewById(R.id.wpv_key_board_play_audio);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The branches are exclusive. While the evaluator reports isReady, the tap only
				// cancels it. While word audio plays, it calls playerService.play() and warns.
				// Only otherwise does it try to record and then call the onRecordCancel hook.
				if (speechEvaluator.isReady()) {
					speechEvaluator.cancelEvaluate();
					ToastUtil.showToast(getContext(), "正在播放录音，请稍后再重新录制~");
				} else if (wordPlayView.isPlaying) {
					try {
						playerService.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ToastUtil.showToast(getContext(), "正在播放音频，请稍后再重新录制");
				} else {
					startRecording();
					onRecordCancel();
				}
			}
		});
		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts or stops playback, then calls the onRecordComplete hook either way.
				toggleReplay();
				onRecordComplete();
			}
		});

		replayingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleReplay();
				// Restores the replay button at once instead of waiting for
				// voiceCallback.onFinish.
				replayButton.setVisibility(View.VISIBLE);
				replayingView.setVisibility(View.GONE);
			}
		});

		// The local variable shadows the field but looks up the same id, so this configures the
		// animation of the view shown during playback.
		BoxLottieAnimationView replayingView = (BoxLottieAnimationView) startLayout.findViewById(R.id.lav_keyboard_vox_start_replaying);
		replayingView.setAnimation("box/question/voice/luyin.json");
		replayingView.setImageAssetsFolder("box/question/voice");
		replayingView.setLoop(true);
		replayingView.setScale(0.5f);
		replayingView.setAutoPlay(true);
		
		//正在录音
		recordingLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_recording, null);
		recordingStopView = (ImageView) recordingLayout.findViewById(R.id.iv_keyboard_vox_recording_stop);
		recordingStopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the loading layout until recordListener.onResult decides what comes next.
				speechEvaluator.stopEvaluate();
				setState(KeyBoardState.REPLAY);
			}
		});
		
		leftWave = (BoxLottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_left);
		leftWave.setAnimation("lottie/vox_yinpin/yinpin.json");
		leftWave.setLoop(true);
		leftWave.setScale(0.5f);
		leftWave.setAutoPlay(true);
		rightWave = (BoxLottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_right);
		rightWave.setAnimation("lottie/vox_yinpin/yinpin.json");
		rightWave.setLoop(true);
		rightWave.setScale(0.5f);
		rightWave.setAutoPlay(true);
		
		//重听等待
		repeatLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_repeat, null);
		BoxLottieAnimationView lavKeyboardVoxRepeating = (BoxLottieAnimationView) repeatLayout.findViewById(R.id.lav_keyboard_vox_repeating);
		lavKeyboardVoxRepeating.setAnimation("lottie/vox_loading/jiazai.json");
		lavKeyboardVoxRepeating.setImageAssetsFolder("lottie/vox_loading/images");
		lavKeyboardVoxRepeating.setLoop(true);
		lavKeyboardVoxRepeating.setScale(0.5f);
		lavKeyboardVoxRepeating.setAutoPlay(true);
		
		// Runs last because READY touches replayButton, replayingView and wordPlayView, all
		// assigned above.
		setState(KeyBoardState.READY);
	}
	
	private void setupWordPlay() {
		// For any other evaluation type, the button's visibility and listener are left as they
		// are.
		if (evalType == SpeechEvaluator.EvalType.cn_word_score) {
			if (TextUtils.isEmpty(audioUrl)) {
				wordPlayView.setVisibility(View.GONE);
			} else {
				wordPlayView.setVisibility(View.VISIBLE);
				wordPlayView.setAudioUrl(audioUrl);
			}
			wordPlayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playWordAudio();
				}
			});
		}
	}
	
	private void playWordAudio() {
		if (!NetworkUtil.isNetworkAvailable(BaseApp.getInstance())) {
            ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
        } else {
			if (speechEvaluator.isReady()) {
				speechEvaluator.cancelEvaluate();
			}
			// The cache file name is the encoded URL plus .mp3, so the same URL maps to the same
			// file each time.
			File destFile = new File(AudioCache.getCacheDir(), UrlUtils.encode(audioUrl) + ".mp3");
			try {
				playerService.play(new AudioRequest(true, audioUrl, destFile.getAbsolutePath()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置键盘状态
	 */
	public void setState(KeyBoardState state) {
		this.state = state;
		removeAllViews();
		switch (state) {
		case READY:
			addView(startLayout);
			// Replay is enabled only once a result exists.
			replayButton.setEnabled(voxResult != null);
			replayButton.setVisibility(View.VISIBLE);
			replayingView.setVisibility(View.GONE);
			// READY also fires the onRecordStart hook, so that hook runs on the initial setState
			// call, after each return to READY, and again when recording starts.
			onRecordStart();
			wordPlayView.registerListener();
			break;
		case RECORDING:
			addView(recordingLayout);
			break;
		case REPLAY:
			addView(repeatLayout);
			break;
		}
	}
	
	/** 开始录音 */
	private void startRecording() {
		// The checks run in order, and the first one that fails shows its toast and stops.
		// Recording starts only with network, an available microphone, isEvaluating() true and
		// non-empty evalText.
		if (!NetworkUtil.isNetworkAvailable(BaseApp.getInstance())) {
            ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
        } else if (!MicrophoneChecker.isMicrophoneAvailable()) {
			ToastUtil.showToast(getContext(), "已禁止录音权限");
		} else if (!speechEvaluator.isEvaluating()) {
    		ToastUtil.showToast(getContext(), "出了点小问题，退出后再试一次吧");
    	} else if (TextUtils.isEmpty(evalText)) {
    		ToastUtil.showToast(getContext(), "没有测评单词或句子");
    	} else {
    		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Logger.d("VoxEvalKeyBoard", "volume: " + volume + ",volumeMax: " + volumeMax);
			// A volume of zero only warns; recording still goes ahead.
			if (volume == 0) {
				ToastUtil.showToast(getContext(), "音量过小，请增大音量");
			}
    		// Cleared before each evaluation so that recordListener.onResult accepts its result.
    		ignoreResult = false;
    	    reset();
    	    speechEvaluator.startEvaluate(getContext(), evalType, evalText, recordListener);
    	}
	}
	
	/**
	 * 开始或者停止回放
	 * @return true-开始回放，false-停止回放
	 */
	private boolean toggleReplay() {
		if (wordPlayView.isPlaying) {
			try {
				playerService.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If the evaluator reports isReady, it is cancelled and false is returned; otherwise init
		// starts playback with voiceCallback and true is returned.
		if (speechEvaluator.isReady()) {
			speechEvaluator.cancelEvaluate();
			return false;
		}
		speechEvaluator.init(getContext(), voiceCallback);
		return true;
	}
	
	/** 录音失败弹窗 */
	private void showRecordFailed() {
		if (confirmDialog != null && confirmDialog.isShown()) {
			confirmDialog.dismiss();
		}
		// The dialog is not cancelable and ignores outside touches, so only its button closes it.
		confirmDialog = DialogUtils.showMessage((Activity) getContext(), "", "", "我知道了", "录音失败，可重试", new DialogUtils.ButtonClickListener() {
			@Override
			public void onClick(BaseDialog dialog, int type) {
				setState(KeyBoardState.READY);
				// After going back to READY, a fresh result with overall 0 is passed to the
				// onResult hook.
				voxResult = new VoxResult();
				voxResult.overall = 0;
				onResult(voxResult);
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);
		confirmDialog.show(null);
	}
	
	private void showErrorDialog(Activity activity, String errorMsg) {
		// Cancelling the dialog returns to READY, fires onRecordStop and cancels the evaluator if
		// it reports isReady.
		errorDialog = (VoxErrorDialog) BaseDialog.showDropDialog(activity, VoxErrorDialog.class, 30);
		errorDialog.setTipsText(errorMsg);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
			@Override
			public void onCancel(BaseDialogFragment<?> dialog) {
				setState(KeyBoardState.READY);
				onRecordStop();
				if (speechEvaluator.isReady()) {
					speechEvaluator.cancelEvaluate();
				}
			}
		});
		errorDialog.show(null);
	}

	/**
	 * While true, recordListener.onResult drops results without storing them.
	 */
	private boolean ignoreResult = false;
	
	/** 录音的回调 */
	private RecordListener recordListener = new RecordListener() {
		
		@Override
		public void onStart() {
			ThreadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setState(KeyBoardState.RECORDING);
					onRecordStart();
				}
			});
		}
		
		@Override
		public void onResult(final int code, final boolean success, final String errorMsg, final VoxResult voxResult) {
			if (ignoreResult) {
				return;
			}
			// Stored on the callback thread before the UI work is posted, so it is already set
			// when the posted branches read it.
			VoxEvalKeyBoard.this.voxResult = voxResult;
			ThreadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A true success flag always ends in a dialog. Codes 60010 or 60014 with one
					// of the four cn_ types give the retry dialog through showRecordFailed; every
					// other case gives the error dialog with errorMsg.
					if (success) {
						if (code == 60010 || code == 60014) {
							if (evalType == SpeechEvaluator.EvalType.cn_pho_score
									|| evalType == SpeechEvaluator.EvalType.cn_sent_score
									|| evalType == SpeechEvaluator.EvalType.cn_word_score
									|| evalType == SpeechEvaluator.EvalType.cn_sent_raw) {
								showRecordFailed();
							} else {
								showErrorDialog((Activity) getContext(), errorMsg);
							}
						} else {
							showErrorDialog((Activity) getContext(), errorMsg);
						}
					} else {
						// With success false, the four cn_ types return to READY and hand the
						// result straight to onResult; e.g. cn_word_score reports at once. Any
						// other type enters REPLAY and plays the recording back, so its result is
						// reported by voiceCallback.onFinish.
						if (!TextUtils.isEmpty(errorMsg)) {
							ToastUtil.showToast(getContext(), errorMsg);
						}
						Logger.e("yangzc", "voxType: " + evalType);
						if (evalType == SpeechEvaluator.EvalType.cn_pho_score
								|| evalType == SpeechEvaluator.EvalType.cn_sent_score
								|| evalType == SpeechEvaluator.EvalType.cn_word_score
								|| evalType == SpeechEvaluator.EvalType.cn_sent_raw) {
							setState(KeyBoardState.READY);
							// 特殊处理
							Logger.e("yangzc", "onResult jump to result!!!");
							// The qualifier is needed because inside this listener a bare onResult
							// resolves to the listener's own four-argument method.
							VoxEvalKeyBoard.this.onResult(voxResult);
						} else {
							setState(KeyBoardState.REPLAY);
							speechEvaluator.init(getContext(), voiceCallback);
						}
					}
				}
			});
		}
		
		@Override
		public void onVolume(final int value) {
			ThreadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Any call here resets to READY and shows the reported value in the toast.
					setState(KeyBoardState.READY);
					ToastUtil.showToast(getContext(), "出了点小问题，退出后再试一次吧[" + value + "]");
				}
			});
		}
	};
	
	/** 回放的回调 */
	private VoiceCallback voiceCallback = new VoiceCallback() {
		
		// Progress is ignored.
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onPrepare() {
			ThreadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Playback has started, so the replay button is swapped for the playing
					// animation.
					replayButton.setVisibility(View.GONE);
					replayingView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		@Override
		public void onFinish() {
			Logger.e("yangzc", "onReplay finish!!!");
			ThreadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// In READY, the playback was started from the replay button, so only the
					// buttons are restored. Otherwise it was the playback after a recording, so
					// the result is reported before returning to READY, and the hook runs while
					// state is still REPLAY.
					if (state == KeyBoardState.READY) {
						replayButton.setVisibility(View.VISIBLE);
						replayingView.setVisibility(View.GONE);
					} else {
						onResult(voxResult);
						setState(KeyBoardState.READY);
					}
				}
			});
		}
	};
	
	/**
	 * Called by startRecording just before each evaluation; it is empty here.
	 */
	private void reset() {
		
	}

	/**
	 * Hooks for subclasses, all empty here: onRecordComplete runs after each replay tap,
	 * onRecordStart from setState(READY) and on recording start, onRecordStop when the error
	 * dialog is cancelled, and onRecordCancel after each start tap.
	 */
	@Override
	public void onRecordComplete() {
		
	}

	@Override
	public void onRecordStart() {
		
	}

	@Override
	public void onRecordStop() {
		
	}

	@Override
	public void onRecordCancel() {
		
	}

	/**
	 * Receives each finished result, including the zero-score result after a failed recording; it
	 * is empty here.
	 */
	@Override
	public void onResult(VoxResult result) {

	}
}
