/*
 * Voice-answer keypad that chooses a scoring type from question data and passes each recording
 * event to an optional RecordCallback. It also reports its inherited keyboard state as a
 * SpeechEngineController.RecordState. setActivity must run before setData, because it fetches the
 * question-type provider that setData reads.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.service.QuestionTypeProvider;
import com.cyvorio.rc.commons.service.SpeechEngineController;
import com.cyvorio.rc.commons.core.speech.RecordCallback;
import com.cyvorio.rc.commons.core.scoring.SpeechEvaluator;
import com.cyvorio.rc.commons.core.scoring.VoxResult;

public class VoiceKeyBoard extends VoxEvalKeyBoard {

	private QuestionTypeProvider questionTypeService;
	private RecordCallback voiceRecordListener;
	private Activity activity;

	public VoiceKeyBoard(Context context) {
		super(context);
	}

	public VoiceKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVoiceRecordListener(RecordCallback voiceRecordListener) {
		this.voiceRecordListener = voiceRecordListener;
	}

	public void setData(VoiceQuestionView.QuestionData data) {
		SpeechEvaluator.EvalType type;
		// English mode is checked first; otherwise type 22 selects word scoring and any other type
		// selects Chinese sentence scoring.
		if (data.mode == questionTypeService.getEnglishMode()) {
			type = SpeechEvaluator.EvalType.en_sent_score;
		} else if (data.type == 22) {
			type = SpeechEvaluator.EvalType.cn_word_score;
		} else {
			type = SpeechEvaluator.EvalType.cn_sent_score;
		}
		this.setup(type, data.answerText, data.tip);
	}

	public void setShowDialog(DialogListener showDialog) {
	}

	public void release() {
	}

	/**
	 * Each callback is forwarded only when a listener is set; with none, the event is ignored.
	 */
	@Override
	public void onRecordStart() {
		if (voiceRecordListener != null) {
			voiceRecordListener.onRecordStart();
		}
	}

	@Override
	public void onRecordStop() {
		if (voiceRecordListener != null) {
			voiceRecordListener.onRecordStop();
		}
	}

	@Override
	public void onResult(VoxResult result) {
		if (voiceRecordListener != null) {
			voiceRecordListener.onResult(result);
		}
	}

	@Override
	public void onRecordCancel() {
		if (voiceRecordListener != null) {
			voiceRecordListener.onRecordCancel();
		}
	}

	@Override
	public void onRecordComplete() {
		if (voiceRecordListener != null) {
			voiceRecordListener.onRecordComplete();
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		// Looks the provider up through getSystemService under a custom service name and casts the
		// result to QuestionTypeProvider.
		questionTypeService = (QuestionTypeProvider) this.activity
				.getSystemService("com.cyvorio.questionType");
	}

	/**
	 * Notifies the listener of a stop first, then cancels evaluation and returns to READY.
	 */
	public void restart() {
		onRecordStop();
		speechEvaluator.cancelEvaluate();
		setState(KeyBoardState.READY);
	}

	public SpeechEngineController.RecordState getState() {
		// A READY state that already holds a result reports RESULT; this check runs before the
		// switch, which would map READY to START.
		if (state == KeyBoardState.READY && voxResult != null) {
			return SpeechEngineController.RecordState.RESULT;
		}
		switch (state) {
			case RECORDING:
				return SpeechEngineController.RecordState.RECORDING;
			case REPLAY:
				return SpeechEngineController.RecordState.REPEAT;
			case READY:
				return SpeechEngineController.RecordState.START;
			default:
				// Any other state also reports START.
				return SpeechEngineController.RecordState.START;
		}
	}

	public boolean isReplayReady() {
		return speechEvaluator.isReady();
	}

	public void stopReplay() {
		// Unlike restart, this leaves the state and the listener untouched.
		speechEvaluator.cancelEvaluate();
	}

	public interface DialogListener {
	}
}
