/*
 * Shows a voice-answer keyboard that records the learner reading a prompt, has it scored and
 * replays the recording, with one of four inflated layouts visible according to a RecordState.
 * startRecording launches recording and scoring through CoreService; its launch callbacks move the
 * view from START to RECORDING and on to REPEAT or RESULT, and they parse the returned JSON into
 * an EvaluationResult for the VoiceRecordListener. togglePlayback, playRecord and finishPlayback
 * share the playing, hasError, result and lastRecordFile fields to decide when replay ends and the
 * result is delivered. setActivity, which fetches the engine, and setData and
 * setVoiceRecordListener must be called before recording starts, because those paths use activity,
 * engine, data and listener without null checks.
 */
package com.cyvorio.rc.modules.play.question;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.question.ExerciseData;
import com.cyvorio.rc.base.bean.EvaluationResult;
import com.cyvorio.rc.base.utils.PermissionUtils;
import com.cyvorio.rc.modules.common.dialog.DialogFactory;
import com.cyvorio.rc.modules.homework.dialog.ResultDialog;
import com.cyvorio.rc.modules.play.engine.EngineFactory;
import com.cyvorio.rc.modules.play.VoiceRecordListener;
import com.cyvorio.rc.modules.utils.ResultParser;
import com.cyvorio.rc.modules.utils.EventLogger;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.microphoneAnimation.HorizontalMicrophoneAnimView;
import com.cyvorio.rc.widgets.microphoneAnimation.VerticalMicrophoneAnimView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceKeyBoard extends KeyBoardView {
	private static final String TAG = VoiceKeyBoard.class.getSimpleName();

	/**
	 * Selects which layout updateView attaches and is checked by finishPlayback and
	 * togglePlayback.
	 */
	private RecordState state;

	private RelativeLayout startLayout;
	private TextView startTitle;
	private ImageView startImage;

	private RelativeLayout resultLayout;

	private ImageView cancelButton;
	
	private VerticalMicrophoneAnimView recordAnimView;
	
	private RelativeLayout repeatLayout;
	private HorizontalMicrophoneAnimView repeatAnimView;

	private TextView retodoText;

	private View retryLayout;
	private TextView retryText;
	private VerticalMicrophoneAnimView retryAnimView;

	private VoiceRecordListener listener;

	private RelativeLayout recordingLayout;

	private ExerciseData data;

	private Engine engine;
	private CoreService coreService = CoreService.getInstance();
	/**
	 * Set by every onAfterLaunch callback, including skipped ones, and read by showResult,
	 * togglePlayback and playRecord for replay.
	 */
	private RecordFile lastRecordFile;
	private Activity activity;
	/**
	 * Set true in playRecord before replay starts and cleared only in finishPlayback, so
	 * finishPlayback's RESULT transition is held back while a newer replay is running.
	 */
	private boolean playing;
	private EvaluationResult result;
	/**
	 * One-shot flag: the next onAfterLaunch clears it and returns before any dialog or parsing.
	 */
	private boolean skipNextResult;

	/**
	 * Set on scoring failures and cleared by parseResult; while true, finishPlayback never moves
	 * to RESULT or reports a result.
	 */
	private boolean hasError;

	public VoiceKeyBoard(Context context) {
		super(context);
		initViews();
	}

	public VoiceKeyBoard(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initViews();
	}

	public void setVoiceRecordListener(VoiceRecordListener listener) {
		this.listener = listener;
	}

	public void setData(ExerciseData data) {
		this.data = data;
	}

	public void skipNextResult() {
		skipNextResult = true;
	}

	/**
	 * The engine is fetched here, so this must run before startRecording or stopRecording, which
	 * both use engine.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		initEngine();
	}

	private void initEngine() {
		EngineFactory engineFactory = EngineFactory.getInstance(activity);
		engine = engineFactory.getEngine();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Inflates all four layouts once with no parent, so updateView can swap them in and out
	 * without inflating again; the view starts in START.
	 */
	private void initViews() {
		setBackgroundColor(getResources().getColor(R.color.color_white_90));

		state = RecordState.START;

		startLayout = (RelativeLayout) View.inflate(getContext(),
				R.layout.homework_voice_start, null);
		startTitle = (TextView)startLayout.findViewById(R.id.homework_voice_start_title);
		startTitle.setText("点击按钮开始录制");
		
		startImage = (ImageView) startLayout
				.findViewById(R.id.homework_voice_start_img);
		startImage.setImageResource(R.drawable.homework_voice_start_selector);
		startImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start button does nothing without a listener, because the launch callbacks
				// call the listener without a null check.
				if(listener == null){
					return;
				}
				startRecording();
			}
		});

		recordingLayout = (RelativeLayout) View.inflate(getContext(),
				R.layout.homework_voice_recording, null);
		cancelButton = (ImageView) recordingLayout.findViewById(R.id.homework_voice_cancel_btn);
		recordAnimView = (VerticalMicrophoneAnimView) recordingLayout.findViewById(R.id.homework_voice_record_btn);
		
		// Stops the engine and shows REPEAT while the score is awaited; onAfterLaunch later stops
		// the animations and chooses the final state.
		recordAnimView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
				recordAnimView.stopAnim();
				// data must already be set; questionType 1 logs the recite event names and every
				// other type logs the homework names.
				if (data.questionType == 1) {
					EventLogger.onEvent("chinese_recite_over");
				} else {
					EventLogger.onEvent("b_homework_record_over");
				}
				state = RecordState.REPEAT;
				repeatAnimView.startAnim();
				setState(state);
			}
		});

		// The animation stops and the event is logged even when there is no listener; only the
		// cancel itself needs one.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAnimView.stopAnim();
				if (data.questionType == 1) {
					EventLogger.onEvent("chinese_recite_cancel");
				} else {
					EventLogger.onEvent("b_homework_record_cancel");
				}
				if(listener == null){
					return;
				}
				cancelRecording();
			}
		});

		repeatLayout = (RelativeLayout) View.inflate(getContext(),
				R.layout.homework_voice_repeat, null);
		
		repeatAnimView =(HorizontalMicrophoneAnimView) repeatLayout
				.findViewById(R.id.homework_voice_repeat_img);
		// Removes any click handler, so the repeat animation only shows progress and cannot be
		// tapped.
		repeatAnimView.setOnClickListener(null);
		

		resultLayout = (RelativeLayout) View.inflate(getContext(),
				R.layout.homework_voice_result, null);

		retryLayout = resultLayout.findViewById(R.id.homework_voice_result_retry_layout);
		
		retryAnimView = (VerticalMicrophoneAnimView) resultLayout.findViewById(R.id.homework_voice_result_retry2);
		retryAnimView.setFullBitmap(R.drawable.homework_voice_result_full);
		retryAnimView.setEmptyBitmap(R.drawable.homework_voice_result_empty);
		
		// The two retry controls swap visibility with each other, and both toggle playback of the
		// last recording and notify the listener.
		retryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryLayout.setVisibility(View.GONE);
				retryText.setVisibility(View.VISIBLE);
				EventLogger.onEvent("b_homework_record_r");
				repeatAnimView.stopAnim();
				togglePlayback();
				listener.onReplay();
			}
		});
		
		retryText = (TextView) resultLayout.findViewById(R.id.homework_voice_result_retry);
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryText.setVisibility(View.GONE);
				retryLayout.setVisibility(View.VISIBLE);
				EventLogger.onEvent("b_homework_record_r");
				repeatAnimView.stopAnim();
				togglePlayback();
				listener.onReplay();
			}
		});
		
		retodoText = (TextView) resultLayout.findViewById(R.id.homework_voice_result_retodo);
		// Stops any replay before going back to START, so a running replay is halted before the
		// next recording.
		retodoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data.questionType == 1) {
					EventLogger.onEvent("chinese_recite_again");
				} else {
					EventLogger.onEvent("b_homework_record_re");
				}
				repeatAnimView.stopAnim();
				if (playing) {
					stopPlayback();
				}
				listener.onRecordRedo();
				state = RecordState.START;
				updateView();
			}
		});

		updateView();
	}

	/**
	 * The flag is set before stopping, so the onAfterLaunch that follows the stop returns early
	 * without showing a dialog or parsing a score.
	 */
	public void cancelRecording() {
		skipNextResult = true;
		stopRecording();
		listener.onRecordCancel();
		state = RecordState.START;
		updateView();
	}

	public void setState(RecordState state) {
		this.state = state;
		updateView();
	}

	public RecordState getState() {
		return state;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Exactly one layout is attached at a time; every state other than START, RECORDING and
	 * REPEAT, which is RESULT, shows resultLayout.
	 */
	private synchronized void updateView() {
		removeAllViews();
		if (state == RecordState.START) {
			addView(startLayout);
		} else if (state == RecordState.RECORDING) {
			addView(recordingLayout);
		} else if (state == RecordState.REPEAT) {
			addView(repeatLayout);
		} else {
			addView(resultLayout);
		}
	}

	/**
	 * 开始录音并判分
	 */
	public synchronized void startRecording() {
		// Checks run in order: record permission, then a valid engine, then non-empty evaluation
		// text; each failure shows a toast and returns before recording.
		if (!PermissionUtils.hasRecordPermission()) {
			ToastUtil.showToast(activity, "已禁止录音权限");
			return;
		}
		if (engine == null || !engine.isValid()) {
			ToastUtil.showToast(activity, "出了点小问题，退出后再试一次吧");
			return;
		}
		final String text = data.evaluationText;
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showToast(activity, "没有测评单词或句子");
			return;
		}
		AudioManager am = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Logger.debug(TAG, "volume: " + volume + ",volumeMax: "
				+ volumeMax);
		// A muted music stream only triggers a warning toast; recording still goes ahead.
		if (volume == 0) {
			ToastUtil.showToast(activity, "音量过小，请增大音量");
		}

		CoreType coreType;
		CoreLaunchParam coreLaunchParam;
		// questionType 2 is scored as an English sentence; every other type uses Chinese scoring
		// with the constructor that takes an extra false argument.
		if (data.questionType == 2) {
			coreType = CoreType.en_sent_score;
			coreLaunchParam = new CoreLaunchParam(true, coreType, text,
					false);
		} else {
			coreType = CoreType.cn_sent_score;
			coreLaunchParam = new CoreLaunchParam(true, coreType, false, text,
					false);
		}

		Logger.debug(TAG, "coreType: "+coreType);
		
		coreLaunchParam.setRank(Rank.rank100);
		// parseResult builds result.audioUrl from the audioUrl field of the response.
		coreLaunchParam.getRequest().setAttachAudioUrl(true);
		
		coreService.recordStart(getContext(), engine, coreLaunchParam,
				new OnLaunchProcessListener() {

					@Override
					public void onError(final int what, ErrorCode.ErrorMsg errorMsg) {
						Logger.error(TAG, "errorMsg->" + errorMsg);
						recordAnimView.stopAnim();
						repeatAnimView.stopAnim();
						ThreadUtils.postDelayed(new Runnable() {
							@Override
							public void run() {
								setState(RecordState.START);
								ToastUtil.showToast(activity,
										"出了点小问题，退出后再试一次吧[" + what + "]");
							}
						}, 0);
					}

					@Override
					public void onRealTimeVolume(double volume) {
						Logger.verbose(TAG, "volume->" + volume);
					}

					@Override
					public void onBeforeLaunch(long timeStamp) {
						Logger.verbose(TAG, "duration->" + timeStamp);
						setState(RecordState.RECORDING);
						recordAnimView.startAnim();
						
						listener.onRecordStart();
					}

					@Override
					public void onAfterLaunch(int resultCode,
							JsonResult jsonResult, RecordFile recordFile) {
						Logger.debug(TAG, "resultCode->" + resultCode + " jsonResult->" + jsonResult
								+ " recordFile->" + recordFile);

						recordAnimView.stopAnim();
						repeatAnimView.stopAnim();
						
						// Stored before the skip check, so a cancelled attempt's recording still
						// replaces the previous one for replay.
						lastRecordFile = recordFile;

						// 许多结果都需要弹窗提示，统一处理一下
						if (skipNextResult) {
							skipNextResult = false;
							return;
						}

						// A dialog is created for each unskipped result but shown only on the
						// failure paths; closing it notifies the listener of a cancel, resets to
						// START and stops any replay.
						final ResultDialog resultDialog = (ResultDialog) DialogFactory
								.createDialog(activity, ResultDialog.class, 30);
						resultDialog.setCloseable(false);
						resultDialog.setOnDialogDismissListener(new BaseDialogFragment.OnDialogDismissListener() {
							@Override
							public void onDismiss(BaseDialogFragment<?> dlg) {
								Logger.debug(TAG, "dialog 关闭");
								listener.onRecordCancel();
								setState(RecordState.START);
								if(playing){
									stopPlayback();
								}
							}
						});

						// Only resultCode 5 is read as a scored response; any other code goes to
						// the error branch below.
						if (resultCode == 5) {
							JSONObject jresult = null;
							try {
								jresult = new JSONObject(jsonResult
										.getJsonText());
								// optJSONObject returns null when a key is missing, so a response
								// without result or info throws here and is handled by the catch
								// below with the [-1] message.
								int errorCode = 
										
										jresult
										.optJSONObject("result")
										.optJSONObject("info")
										.optInt("tipId");
																

								Logger.debug(TAG, "errorCode: " + errorCode);
								
								// Any non-zero tipId marks an error, but the cases that leave
								// isShowReplay false still reach parseResult, which clears
								// hasError; for example tipId 10004 shows a toast and the score is
								// still reported.
								if (errorCode != 0) {// 判断不出来
									
									hasError = true;
									
									boolean isShowReplay = false;
									switch (errorCode) {
									case 10001:
										break;
									case 10002:
									case 10003:
										final int tipIdFinal = errorCode;
										ThreadUtils.postDelayed(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showToast(getContext(),
														"录音时间太短啦，请重新录音["
																+ tipIdFinal + "]");
											}
										}, 0);
										break;
									case 10004:
										final int tipIdFinal2 = errorCode;
										ThreadUtils.postDelayed(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showToast(getContext(),
														"录音质量不佳，推荐靠近麦克风重新录音["
																+ tipIdFinal2 + "]");
											}
										}, 0);
										break;
									case 10005:
										final int tipIdFinal3 = errorCode;
										ThreadUtils.postDelayed(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showToast(getContext(),
														"录音质量不佳，推荐远离麦克风重新录音["
																+ tipIdFinal3 + "]");
											}
										}, 0);
										break;
									case 10006:
										final int tipIdFinal4 = errorCode;
										ThreadUtils.postDelayed(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showToast(getContext(),
														"音频不清晰，推荐在安静环境中重新录音["
																+ tipIdFinal4 + "]");
											}
										}, 0);
										break;
									case 10092:
									case 10093:
									case 10095:
										isShowReplay = true;
										resultDialog
												.setMessage("抱歉，录音好像出了点问题，请重新录音["
														+ errorCode + "]");
										break;
									case 10031:
										isShowReplay = true;
										resultDialog.setMessage("请开启麦克风权限");
										break;
									default:
										isShowReplay = true;
										resultDialog
												.setMessage("抱歉，录音好像出了点问题，请重新录音["
														+ errorCode + "]");
										break;
									}

									// With hasError still true, showResult's replay ends in
									// finishPlayback without moving to RESULT, and the dialog is
									// shown on top.
									if (isShowReplay) {
										showResult();
										resultDialog
										.show((BaseUIFragment) null);
									} else {
										parseResult(jresult);
									}
								} else {// 正常返回结果集
									parseResult(jresult);
								}
							} catch (Exception e) {
								hasError = true;
								resultDialog
										.setMessage("抱歉，录音好像出了点问题，请重新录音[-1]");
								showResult();
								resultDialog
								.show((BaseUIFragment) null);
								e.printStackTrace();
							}
						} else {
							// Non-5 codes show errId 60010 as a network message, other errIds with
							// both codes, and only resultCode when the JSON cannot be parsed;
							// showResult is not called on this branch.
							JSONObject errorJson = null;
							try {
								errorJson = new JSONObject(jsonResult
										.getJsonText());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errorJson != null) {
								int errorCode = errorJson.optInt("errId");
								if (errorCode == 60010) {
									resultDialog.setMessage("网络开小差了~");
								} else {
									resultDialog.setMessage("抱歉，评分失败，请重新录音["
											+ resultCode + "][" + errorCode + "]");
								}
							} else {
								resultDialog.setMessage("抱歉，评分失败，请重新录音["
										+ resultCode + "]");
							}
							resultDialog.show((BaseUIFragment) null);
						}
					}
				});
		// The start event is logged once recordStart returns, whether or not the launch later
		// fails in onError.
		if (data.questionType == 1) {
			EventLogger.onEvent("chinese_recite_start");
		} else {
			EventLogger.onEvent("b_homework_record_start");
		}
	}

	/**
	 * 解析返回的Json
	 */
	private synchronized void parseResult(JSONObject jresult) {
		// Clearing hasError lets finishPlayback deliver this result once replay ends.
		hasError = false;
		// showResult defers its work through ThreadUtils.postDelayed, so calling it before result
		// is built depends on that runnable running after this method returns.
		showResult();
		
		result = new EvaluationResult();
		
		result.audioUrl = "http://" + jresult.optString("audioUrl") + ".mp3";
		
		JSONObject au = jresult.optJSONObject("result");
		// When the response has no result object, score and resultJson keep their defaults from
		// the new EvaluationResult.
		if (au != null) {

			result.resultJson = au.toString();

			ResultParser.parse(au, result);

			if (data.questionType == 1) {
				// 整体、声调、发音三项评分的平均值
				result.score = (au.optInt("overall") + au.optInt("tone") + au.optInt("pron")) / 3;
			} else {
				//整体评分
				result.score = au.optInt("overall");
			}
		}
	}

	/**
	 * 显示结果
	 */
	private synchronized void showResult() {
		// 自动播放，并设置界面
		ThreadUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Recite questions (type 1) skip replay and go straight to finishPlayback; other
				// types replay the recording in REPEAT, and if there is no recording file nothing
				// changes.
				if(data.questionType == 1){
					finishPlayback();
				}else if (lastRecordFile != null){
					setState(RecordState.REPEAT);
					repeatAnimView.startAnim();
					playRecord();// 自动播放录音
				}
			}
		}, 0);
	}

	/**
	 * 结束回放录音，并设置界面
	 */
	private void finishPlayback() {
		// Cleared before posting, so the posted check sees playing false unless playRecord runs
		// again first.
		playing = false;
		ThreadUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both branches hide the retry indicator; outside REPEAT the retry text is also
				// shown so the user can start another replay.
				if(RecordState.REPEAT == state){
					retryLayout.setVisibility(View.GONE);
					retryAnimView.stopAnim();
				}else{
					retryLayout.setVisibility(View.GONE);
					retryAnimView.stopAnim();
					retryText.setVisibility(View.VISIBLE);
				}
				// Moves to RESULT and reports the result only once, because the state check stops
				// a second replay end from reporting it again.
				if(!playing && state != RecordState.RESULT && !hasError){
					setState(RecordState.RESULT);
					listener.onRecordResult(result);
				}
			}
		}, 0);
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		
		// engine must be non-null, so setActivity has to run before this; when the engine is idle,
		// recordStop is not called.
		Logger.debug(TAG, "mEngine isRunning "+engine.isRunning());
		
		if (engine.isRunning()) {
			coreService.recordStop(engine);
		}
	}

	/**
	 * toggle音频的播放
	 */
	public synchronized void togglePlayback() {
		// Without a recording this does nothing; in RESULT the retry animation runs only while a
		// replay is playing.
		if (lastRecordFile != null){
			if (!playing) {
				if (state == VoiceKeyBoard.RecordState.RESULT) {
					retryLayout.setVisibility(View.VISIBLE);
					retryAnimView.startAnim();
				}
				playRecord();
			} else {
				if (state == VoiceKeyBoard.RecordState.RESULT) {
					retryLayout.setVisibility(View.GONE);
					retryAnimView.stopAnim();
				}
				stopPlayback();
			}
		}
	}

	/**
	 * 播放录音
	 */
	public synchronized void playRecord() {
		// lastRecordFile must be non-null; togglePlayback and showResult check this before
		// calling.
		Logger.debug(TAG, "mLastRecordFile->" + lastRecordFile);
		File audio = lastRecordFile.getRecordFile();
		Logger.debug(TAG, "audioFile->" + audio);
		// Set before replay starts, so a pending finishPlayback runnable does not move to RESULT
		// while this replay is in progress.
		playing = true;
		coreService.replayStart(getContext(), audio, new OnReplayListener() {
			@Override
			public void onError(int what, ErrorCode.ErrorMsg errorMsg) {
				Logger.error(TAG, "errorMsg->" + errorMsg);
				finishPlayback();
			}

			@Override
			public void onBeforeReplay(long timeStamp) {
				Logger.debug(TAG, "duration->" + timeStamp);
			}

			@Override
			public void onAfterReplay(int resultCode) {
				Logger.debug(TAG, "resultCode->" + resultCode);
				// A replay that fails to start calls only onError, which also finishes playback.
				finishPlayback();
			}
		});
	}

	/**
	 * 停止回放录音，并停止录音
	 */
	public void stopPlayback() {
		// playing is not reset here; it is cleared only when finishPlayback runs.
		coreService.replayStop();
		stopRecording();
	}

	/**
	 * Listed in the order a normal attempt passes through: START, RECORDING, REPEAT while scoring
	 * and replaying, then RESULT.
	 */
	public enum RecordState {
		START, RECORDING, REPEAT, RESULT
	}
	
}
