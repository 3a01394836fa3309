/*
 * Runs a timed reading quiz: questions from the UpgradeExamInfo argument are shown one at a time,
 * and each finished answer is stored in answerMap. After the last answer, or when the countdown
 * reaches zero, submitAnswers starts the load behind a guard that lets it run once. onProcess
 * builds the JSON body and posts it to a URL chosen by scene. onGet attaches the exam to the
 * SectionResultInfo, sends that scene's GradedNotifier message and hands the result to loadData2.
 * The DualCountdown drives the time display and warning sound, is paused while the exit dialog is
 * open, and is stopped when the view is destroyed.
 */
package com.cyvorio.rc.modules.playnative.quiz;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.base.bean.UpgradeExamInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.graded.GradedCourseFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.graded.GradedNotifier;
import com.cyvorio.rc.modules.graded.GradedQuestionChoiceView;
import com.cyvorio.rc.modules.graded.GradedTaskFragment;
import com.cyvorio.rc.modules.graded.GradedUpgradeConditionFragment;
import com.cyvorio.rc.modules.play.answer.DualCountdown;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.reading.dialog.ReadingNoticeDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingQuestionFragment extends PlayFragment{
	private ExperienceMissionInfo.ReadBookItem bookInfo;
	private String bookId;
	private String sectionId;
	/**
	 * Zero-based position in examInfo.questions; it counts one past the last index, which is what
	 * triggers submission.
	 */
	private int currentIndex;
	private GradedQuestionChoiceView answerPlayer;
	/**
	 * Compared with the MainPlayFragment scene constants to pick the submit URL in onProcess and
	 * the notification in onGet.
	 */
	private int scene;
	private UpgradeExamInfo examInfo;
	/**
	 * Set on the first submit, so later calls, such as further timer ticks at zero, return without
	 * loading again.
	 */
	private boolean submitted;
	@AttachViewId(R.id.read_back)
	private View backButton;
	@AttachViewId(R.id.reading_title)
	private TextView titleView;
	@AttachViewId(R.id.reading_progress)
	private TextView progressView;
	@AttachViewId(R.id.reading_desc)
	private TextView descView;
	@AttachViewId(R.id.reading_play_time)
	private TextView playTimeView;
	private ReadingNoticeDialog exitDialog;
	/**
	 * Maps questionId to the chosen answer; filled as each question finishes and read when the
	 * submit JSON is built.
	 */
	protected HashMap<String,String> answerMap = new HashMap<>();
	/**
	 * Elapsed-realtime stamp taken when the view is created; the start point for the reported
	 * useTime.
	 */
	private long enterTime;

	@SuppressWarnings("rawtypes")
	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		if (getArguments() != null) {
			scene = getArguments().getInt("bundle_args_scene");
			examInfo = (UpgradeExamInfo) getArguments().getSerializable("bundle_args_question_info");
			bookInfo = (ExperienceMissionInfo.ReadBookItem) getArguments().getSerializable("params_book_info");
			bookId = getArguments().getString("params_book_id");
			sectionId = getArguments().getString("params_section_id");
		}
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		return View.inflate(getContext(), R.layout.layout_play_graded, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle bundle) {
		super.onViewCreatedImpl(view, bundle);
		view.findViewById(R.id.tv_play_common_next).setVisibility(View.GONE);
		// Needs examInfo and its question list from the arguments; with currentIndex still 0 this
		// shows the first question and starts the per-question timing.
		loadQuestionList(currentIndex, examInfo.questions);
		HashMap<String,String> hashMap = new HashMap<>();
		// The role is read from a per-user preference key and is null when unset.
		hashMap.put("role", PrefsUtils.getString("sp_current_role_id"+ AppUtils.getUserId(), null));
		AnalyticsUtils.trackEvent("new_books_question",hashMap);
		backButton.setOnClickListener(clickListener);
		// Counter text such as 1/5题 for the first of five questions; onPlayFinished rebuilds it in
		// the same format.
		progressView.setText((currentIndex+1)+"/"+examInfo.questions.size()+"题");
		if (bookInfo != null) {
			descView.setText("出自《" + bookInfo.name + "》");
		} else {
			descView.setVisibility(View.GONE);
		}
		titleView = (TextView)view.findViewById(R.id.reading_title);
		// Uses the 1-based index as a string, e.g. "1" for the first question, converted by
		// AppUtils.toChineseNumber.
		titleView.setText("第" + AppUtils.toChineseNumber((currentIndex + 1) + "") + "题");
		countDownTimer = new DualCountdown(timerListener, null);
		// limitTime is in seconds: it is multiplied by 1000 here and passed as-is to
		// formatDuration below, as onTick does after dividing by 1000. A 120-second limit starts
		// the countdown at 120000 ms.
		countDownTimer.start(examInfo.limitTime * 1000, 10 * 1000);
		playTimeView = (TextView)view.findViewById(R.id.reading_play_time);
		playTimeView.setText(TimeFormatUtils.formatDuration(examInfo.limitTime));
		// useTime is measured from this stamp, not from the first question's start time.
		enterTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Chooses the book and section: bookInfo supplies its bookId and the sectionId of its second
	 * read task, and the bookId and sectionId arguments replace both when both are non-empty.
	 * These locals shadow the fields of the same names.
	 */
	@Override
	public DataResponse onProcess(int type, int updateType, Object... params) {
		DataResponse dataResponse = null;
		String bookId = "";
		String sectionId = "";
		if (bookInfo != null) {
			bookId = bookInfo.bookId;
			// Index 1 is read, so a list with a single task leaves sectionId empty.
			if (bookInfo.readTaskList !=null && bookInfo.readTaskList.size()>1) {
				sectionId = bookInfo.readTaskList.get(1).sectionId;
			}

		}
		if (!TextUtils.isEmpty(this.bookId) && !TextUtils.isEmpty(this.sectionId)) {
			bookId = this.bookId;
			sectionId = this.sectionId;
		}
		String jsonData = buildSubmitJson(bookId, sectionId);
		// An empty body means buildSubmitJson caught an exception; null is returned and nothing is
		// posted.
		if (TextUtils.isEmpty(jsonData)) {
			dataResponse = null;
		} else {
			String urlString = "";
			// Scenes other than these three, and the play scene without both ids, leave urlString
			// empty when the post is built.
			switch (scene) {
				case MainPlayFragment.SCENE_GRADED_TEST:
					urlString = ApiUrls.getPostTestSubmitUrl();
					break;
				case MainPlayFragment.SCENE_GRADED_EXAM:
					urlString = ApiUrls.getSubmitUpgradeQuestionUrl(examInfo.upgradeId);
					break;
				case MainPlayFragment.SCENE_GRADED_PLAY:
					if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(sectionId)) {
						urlString = ApiUrls.getSubmitBookQuestionUrl(bookId, sectionId);
					}
					break;
			}
			dataResponse = new RequestBuilder<SectionResultInfo>().post(urlString, null, jsonData, new SectionResultInfo());
		}
		return dataResponse;
	}

	@Override
	public void onGet(int type, int updateType, DataResponse data, Object... params) {
		super.onGet(type, updateType, data, params);
		// The exam info is attached to the result before it reaches the notifiers and loadData2.
		final SectionResultInfo result = (SectionResultInfo) data;
		result.upgradeExam = examInfo;
		switch (scene) {
			case MainPlayFragment.SCENE_GRADED_TEST:
				// A per-user flag records that the test scene has been completed.
				PrefsUtils.putBoolean("has_tested"+AppUtils.getUserName(), true);
				GradedNotifier.notifyTestResult(this);
				break;
			case MainPlayFragment.SCENE_GRADED_EXAM:
				GradedNotifier.notifyExamResult(this);
				break;
			case MainPlayFragment.SCENE_GRADED_PLAY:
				// Passes the bookId field from the arguments, not the id derived from bookInfo in
				// onProcess.
				GradedNotifier.notifyRefreshMain(this, bookId);
				break;
		}
		loadData2(result);
	}

	@Override
	protected void onAllQuestionsDone(boolean homeworkRelated) {
		super.onAllQuestionsDone(homeworkRelated);
		// Goes straight to loadDefaultData with the homework flag rather than through
		// submitAnswers.
		loadDefaultData(UPDATE_TYPE_DEFAULT,homeworkRelated);
	}

	@Override
	protected void loadQuestionList(int index, List<Question> questionList) {
		// A null list leaves all state untouched; otherwise answerStartTime and startTime share
		// one timestamp and ticking is scheduled.
		if (questionList != null) {
			this.questionList = questionList;
			showQuestion(index);
			answerStartTime = SystemClock.elapsedRealtime();
			startTime = answerStartTime;
			scheduleTick();
		}
	}

	@Override
	protected AnswerableQuestion createQuestionView(Question question) {
		// A new view per question replaces answerPlayer, so the listener reads the view created
		// most recently.
		answerPlayer = new GradedQuestionChoiceView(this);
		answerPlayer.setPlayListener(playListener);
		return answerPlayer;
	}

	private GradedQuestionChoiceView.PlayListener playListener = new GradedQuestionChoiceView.PlayListener() {

		@Override
		public void onPlayFinished() {
			if (questionContainer != null) {
				// The answer is stored both in answerMap, which buildSubmitJson reads, and on the
				// Question object itself.
				answerMap.put(answerPlayer.question.questionId, answerPlayer.getAnswer());
				answerPlayer.question.currentAnswer = answerPlayer.getAnswer();
				currentIndex++;
				// With five questions, the fifth answer moves currentIndex to 5, so the timer is
				// paused and the answers are submitted instead of showing another question.
				if (currentIndex >= examInfo.questions.size()) {
					countDownTimer.pause();
					submitAnswers();
				} else {
					titleView.setText("第" + AppUtils.toChineseNumber((currentIndex + 1) + "") + "题");
					progressView.setText((currentIndex+1)+"/"+examInfo.questions.size()+"题");
					showQuestion(currentIndex);
				}
			}
		}
	};

	private void submitAnswers() {
		if (!submitted) {
			submitted = true;
			// Starts the load with update type 2 after the flag is set, so a second caller returns
			// before reaching this line.
			loadDefaultData(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back opens the same exit dialog as the back button and is consumed.
				showExitDialog();
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
		if (countDownTimer != null) {
			countDownTimer.resume();
		}
	}

	public void showExitDialog(){
		if (countDownTimer != null) {
			// The timer stays paused while the dialog is up; Cancel resumes it, as does
			// onResumeImpl when the fragment resumes.
			countDownTimer.pause();
		}
		exitDialog = (ReadingNoticeDialog) BaseDialog.createCenterDialog(getActivity(), ReadingNoticeDialog.class, 40);
		exitDialog.setIconResource(R.drawable.dialog_graded_play_back);
		exitDialog.setTitleStyle("退出答题本次答题记录将会被清空，确定要退出吗", getResources().getColor(com.cyvorio.dotread.R.color.color_728ca3), 18);
		exitDialog.setConfirmButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDialog.dismiss();
				// Confirm dismisses the dialog and calls releaseVoice without resuming the timer.
				releaseVoice();
			}
		});
		exitDialog.setCancelButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (countDownTimer != null) {
					countDownTimer.resume();
				}
				exitDialog.dismiss();
			}
		});
		exitDialog.show(this);
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// countDownTimer is created in onViewCreatedImpl, so this relies on that having run;
		// pending uiHandler work and audio are released along with it.
		countDownTimer.stop();
		uiHandler.removeCallbacksAndMessages(null);
		getUIFragmentHelper().releaseAudio();
	}

	private String buildSubmitJson(String bookId, String sectionId) {
		String ret;
		// Any exception, including the one thrown when examInfo is missing, is caught and turns
		// the body into an empty string, which onProcess treats as nothing to submit.
		try {
			JSONObject jsonObject = ApiUrls.buildCommonParams();
			jsonObject.put("evaluateId", examInfo.evaluateId);
			JSONObject requestJson = new JSONObject();

			JSONArray answerJson = new JSONArray();
			if (examInfo != null && examInfo.questions != null) {
				// One entry per exam question in exam order, so unanswered questions still appear
				// with an empty answerId.
				for (int i=0; i < examInfo.questions.size(); i++) {
					String questionId = examInfo.questions.get(i).questionId;
					String answerId = answerMap.get(questionId);
					JSONObject json = new JSONObject();
					json.put("questionId", questionId);
					json.put("answerId", answerId == null ? "" : answerId);
					answerJson.put(json);
				}
			}
			jsonObject.put("version", AccountManager.getVersionName(App.getInstance()));

			requestJson.put("questionAnswerList", answerJson);
			// Whole seconds since the view was created: 65500 ms elapsed gives 65.
			requestJson.put("useTime", (SystemClock.elapsedRealtime() - enterTime) / 1000);

			// These are the values chosen in onProcess and may be empty strings.
			requestJson.put("bookId", bookId);
			requestJson.put("sectionId", sectionId);
			jsonObject.put("answerList", requestJson);

			ret = jsonObject.toString();
		} catch (Exception e) {
			ret = "";
			e.printStackTrace();
		}

		return ret;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args){
		return new Class[]{GradedCourseFragment.class, GradedMainFragment.class, GradedUpgradeConditionFragment.class, GradedTaskFragment.class};
	}

	private DualCountdown.SimpleTimerCallback timerListener = new DualCountdown.SimpleTimerCallback() {
		@Override
		public void onTick(int remainMillis, int totalMillis, boolean fastTickPeriod, boolean urgentWarning) {
			if (examInfo == null) {
				return;
			}
			// Example: 9700 ms remaining gives 9 seconds.
			int seconds = remainMillis / 1000;
			String timerText = TimeFormatUtils.formatDuration(seconds);
			// The text is set on every other tick, ticks 0, 2, 4 and so on, because tickCount is
			// tested before it is incremented.
			if (tickCount++ % 2 == 0) {
				playTimeView.setText(timerText);
			}
			// 剩余时间紧张时红色闪烁并播放提示音
			if (urgentWarning) {
				// In the warning period the half-second count drives the flash: 9700 ms gives 19,
				// which is odd, so the sound plays and the text turns red; 9400 ms gives 18 and
				// restores the other color.
				if (remainMillis / 500 % 2 == 1) {
					getUIFragmentHelper().playAudio("music/arena/sound_pk_remove_time.mp3", false);
					playTimeView.setTextColor(0xFFFF0000);
				} else {
					playTimeView.setTextColor(0xFFF9F7EA);
				}
			}
			// True for any remaining time under 1000 ms; submitAnswers ignores the repeats from
			// later ticks.
			if (seconds <= 0) {
				submitAnswers();
			}
		}

	};
	/**
	 * Counts onTick calls; only its parity is used.
	 */
	int tickCount = 0;
	private DualCountdown countDownTimer;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Only the back view is handled; it plays a click sound before opening the exit
				// dialog.
				case R.id.read_back:
					getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
					showExitDialog();
					break;
				default:
					break;
			}
		}
	};
}
