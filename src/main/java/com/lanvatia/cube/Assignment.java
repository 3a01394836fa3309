/*
 * Runs one engine job (scoring, synthesis or redo) on its own thread: the engine side calls
 * offerMessage, run drains the queue, and postJsonResult turns each message into a JsonResult,
 * applies score post-processing and hands it to the launch or synthesis listener. An optional
 * timer, set up by prepare and then started by countdown, ends the job after expiration
 * milliseconds. finish stops the engine, cancels the timer, tells the runnable through poll() and
 * clears isRunning, which ends the run loop; finish2 does the matching cleanup for replay through
 * the media player. Once isRunning is false, offerMessage posts straight away on the caller's
 * thread.
 */
package com.lanvatia.cube;

import android.media.MediaPlayer;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.core.OnSyntheProcessListener;
import com.lanvatia.cube.output.JsonMessage;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.output.SyntheFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.policy.AccuracyPostProcess;
import com.lanvatia.cube.policy.ChinesePostProcess;
import com.lanvatia.cube.policy.ScorePostProcess;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.media.IRecorder;
import com.lanvatia.media.OnReplayListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Assignment extends Thread {
	private static final String TAG = "Assignment";
	private CoreService coreService = CoreService.getInstance();

	private RecordFile recordFile;
	private SyntheFile syntheFile;
	private IRecorder recorder;
	private MediaPlayer mediaPlayer;
	private OnLaunchProcessListener onLaunchProcessListener;
	private OnSyntheProcessListener onSyntheProcessListener;
	private OnReplayListener onReplayListener;
	private Engine engine;
	private AssignType assignType;
	/**
	 * Delay in milliseconds before the timer ends the job; -1 and Long.MAX_VALUE both mean no
	 * timer.
	 */
	private long expiration;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Keeps the run loop going; set true by the constructors and cleared only by finish or
	 * finish2.
	 */
	private boolean isRunning;
	/**
	 * True only between countdown scheduling the task and the task firing or finish cancelling it.
	 */
	private boolean isCounting;
	private AssignmentRunnable runnable;
	private CoreLaunchParam coreParam;
	private Date date;
	/**
	 * Hands messages from the offering thread to this thread's run loop.
	 */
	private LinkedBlockingQueue<JsonMessage> messageQueue = new LinkedBlockingQueue<JsonMessage>();
	/**
	 * Index of the stack-trace frame whose class, method, file and line are written at the start
	 * of every log message here.
	 */
	private int medStackIndex = 2;
	/**
	 * Each finish method has its own flag, so each does its work at most once, and neither blocks
	 * the other.
	 */
	private boolean isAssignmentFinish = false;
	private boolean isAssignmentFinish2 = false;

	public Assignment(AssignType assignType, Engine engine) {
		this(assignType, engine, null, new Date());
	}

	public Assignment(AssignType assignType, Engine engine,
			CoreLaunchParam coreParam) {
		this(assignType, engine, coreParam, new Date());
	}

	public Assignment(AssignType assignType, Engine engine,
			CoreLaunchParam coreParam, Date date) {
		this(assignType, engine, coreParam, date, -1);
	}

	public Assignment(AssignType assignType, Engine engine,
			CoreLaunchParam coreParam, Date date, long expiration) {
		this.assignType = assignType;
		this.engine = engine;
		this.coreParam = coreParam;
		this.date = date;
		this.expiration = expiration;
		this.isRunning = true;
		// start() comes last so that run sees every field assigned above.
		this.start();
	}

	public Assignment(AssignType assignType, Date date) {
		// With Long.MAX_VALUE, both prepare and countdown return at once, so this job never times
		// out.
		this(assignType, date, Long.MAX_VALUE);
	}

	/**
	 * 警告:此构造方法不设置engine实例，也不启动线程。
	 * 
	 * @param assignType
	 * @param date
	 * @param expiration
	 */
	public Assignment(AssignType assignType, Date date, long expiration) {
		this.assignType = assignType;
		this.date = date;
		this.expiration = expiration;
		this.isRunning = true;
	}

	public Engine getEngine() {
		return engine;
	}

	public void setEngine(Engine engine) {
		this.engine = engine;
	}

	public CoreLaunchParam getCoreParam() {
		return coreParam;
	}

	public void setCoreParam(CoreLaunchParam coreParam) {
		this.coreParam = coreParam;
	}

	/**
	 * @return the expiration
	 */
	public long getExpiration() {
		return expiration;
	}

	/**
	 * @param expiration
	 *            the expiration to set
	 */
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public void setAssignType(AssignType type) {
		this.assignType = type;
	}

	public AssignType getAssignType() {
		return this.assignType;
	}

	public void setRunnable(AssignmentRunnable runnable) {
		this.runnable = runnable;
	}

	public AssignmentRunnable getRunnable() {
		return runnable;
	}

	public void setOnLaunchProcessListener(
			OnLaunchProcessListener onLaunchProcessListener) {
		this.onLaunchProcessListener = onLaunchProcessListener;
	}

	public OnLaunchProcessListener getOnLaunchProcessListener() {
		return this.onLaunchProcessListener;
	}

	public void setOnSyntheProcessListener(
			OnSyntheProcessListener onSyntheProcessListener) {
		this.onSyntheProcessListener = onSyntheProcessListener;
	}

	public OnSyntheProcessListener getOnSyntheProcessListener() {
		return onSyntheProcessListener;
	}

	public void setOnReplayListener(OnReplayListener onReplayListener) {
		this.onReplayListener = onReplayListener;
	}

	public OnReplayListener getOnReplayListener() {
		return onReplayListener;
	}

	public void setRecordFile(RecordFile recordFile) {
		this.recordFile = recordFile;
	}

	public RecordFile getRecordFile() {
		return recordFile;
	}

	public SyntheFile getSyntheFile() {
		return syntheFile;
	}

	public void setSyntheFile(SyntheFile syntheFile) {
		this.syntheFile = syntheFile;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setRecorder(IRecorder recorder) {
		this.recorder = recorder;
	}

	public IRecorder getRecorder() {
		return recorder;
	}

	public boolean offerMessage(JsonMessage message, long timeout, TimeUnit unit) {
		boolean b = true;
		try {
			// While running, the message waits for the worker thread; after finish it is turned
			// into a result and posted on the caller's thread.
			if ( isRunning )
				b = messageQueue.offer(message, timeout, unit);
			else
				b = postJsonMessage(message);
		} catch (InterruptedException e) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[medStackIndex];
			int line = stackTraceElement.getLineNumber();
			String declaringClass = stackTraceElement.getClassName();
			String fileName = stackTraceElement.getFileName();
			String method = stackTraceElement.getMethodName();
			StringBuilder outMessage = new StringBuilder();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + line + ")");
			outMessage
					.append(" assignment offerMessage interrupted, assignment is \""
							+ Assignment.this + "\"");
			LoggerHelper.error(e, outMessage.toString());
			// An interrupt counts as failure, just like offer timing out on a full queue.
			b = false;
		}
		return b;
	}

	/**
	 * Returns null when nothing arrives within the timeout and also after an interrupt, so callers
	 * must treat null as "nothing yet".
	 */
	public JsonMessage pollMessage(long timeout, TimeUnit unit) {
		JsonMessage message = null;
		try {
			message = messageQueue.poll(timeout, unit);
		} catch (InterruptedException e) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[medStackIndex];
			int line = stackTraceElement.getLineNumber();
			String declaringClass = stackTraceElement.getClassName();
			String fileName = stackTraceElement.getFileName();
			String method = stackTraceElement.getMethodName();
			StringBuilder outMessage = new StringBuilder();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + line + ")");
			outMessage
					.append(" assignment pollMessage interrupted, assignment is \""
							+ Assignment.this + "\"");
			LoggerHelper.error(e, outMessage.toString());
		}
		return message;
	}

	/**
	 * Must run before countdown, which uses the timer and task made here; with expiration -1 or
	 * Long.MAX_VALUE nothing is made and countdown also returns.
	 */
	public void prepare() {
		if ( expiration == Long.MAX_VALUE || -1 == expiration )
			return;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "assignment countdown at " + System.currentTimeMillis());
				StackTraceElement stackTraceElement = Thread.currentThread()
						.getStackTrace()[medStackIndex];
				int line = stackTraceElement.getLineNumber();
				String declaringClass = stackTraceElement.getClassName();
				String fileName = stackTraceElement.getFileName();
				String method = stackTraceElement.getMethodName();
				StringBuilder outMessage = new StringBuilder();
				outMessage.append(declaringClass + "." + method).append(
						"(" + fileName + ":" + line + ")");
				outMessage
						.append(" assignment's timer overflow, assignment is \""
								+ Assignment.this + "\"");
				LoggerHelper.warn(null, outMessage.toString());
				// Cleared before finish so that finish, running on the timer thread, does not
				// cancel the timer that is firing now.
				isCounting = false;
				finish();
			}
		};
	}

	public void countdown() {
		if ( expiration == Long.MAX_VALUE || -1 == expiration )
			return;
		isCounting = true;
		// For example, with expiration 5000 the task calls finish 5000 ms after this call unless
		// finish cancels it first.
		timer.schedule(timerTask, expiration);
		Log.d(TAG, "countdown with expiration " + expiration);
	}

	/**
	 * Ends a score, synthesis or redo job; only the first call acts. It requires a non-null
	 * engine, because engine.isRunning() is called whatever the job type.
	 */
	public void finish() {
		if ( isAssignmentFinish )
			return;
		StackTraceElement stackTraceElement = Thread.currentThread()
				.getStackTrace()[medStackIndex];
		int line = stackTraceElement.getLineNumber();
		String declaringClass = stackTraceElement.getClassName();
		String fileName = stackTraceElement.getFileName();
		String method = stackTraceElement.getMethodName();
		StringBuilder outInfo = new StringBuilder();
		outInfo.append(declaringClass + "." + method).append(
				"(" + fileName + ":" + line + ")");
		outInfo.append(" " + method + " invokes.");
		LoggerHelper.info(null, outInfo.toString());
		// The timer is cancelled only if it is still pending, so finish coming from the timer
		// itself does not cancel it.
		if ( isCounting ) {
			StringBuilder outMessage = new StringBuilder();
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + lineNumber + ")");
			outMessage
					.append(" assignment's timer cancelled, assignment is \""
							+ Assignment.this + "\"");
			LoggerHelper.debug(null, outMessage.toString());
			timer.cancel();
			isCounting = false;
		}
		// The stop call depends on the job type: score and syn go through the core service, while
		// redo only clears the engine's running flag.
		if ( engine.isRunning() ) {
			StringBuilder outMessage = new StringBuilder();
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + lineNumber + ")");
			outMessage
					.append(" assignment's engine stopped, assignment is \""
							+ Assignment.this + "\"")
					.append(" engine is \"" + engine + "\"");
			LoggerHelper.debug(null, outMessage.toString());
			if ( assignType == AssignType.score ) {
				coreService.recordStop(engine);
			} else if ( assignType == AssignType.syn ) {
				coreService.synthStop(engine);
			} else if ( assignType == AssignType.redo ) {
				engine.setRunning(false);
			}
		}
		if ( null != runnable ) {
			StringBuilder outMessage = new StringBuilder();
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + lineNumber + ")");
			outMessage.append(" assignment completed, remove assignment \""
					+ Assignment.this + "\"");
			LoggerHelper.debug(null, outMessage.toString());
			// Tells the owning runnable that this job is done, so it can remove it.
			runnable.poll();
		}
		// Clearing this ends the run loop within about one poll timeout (1 s), and after that
		// offerMessage posts directly.
		if ( isRunning ) {
			isRunning = false;
		}
		isAssignmentFinish = true;
	}

	/**
	 * Replay counterpart of finish: it stops the player if it is playing, then releases it and
	 * drops the reference so it is not used again.
	 */
	public void finish2() {
		if ( isAssignmentFinish2 )
			return;
		StackTraceElement stackTraceElement = Thread.currentThread()
				.getStackTrace()[medStackIndex];
		int line = stackTraceElement.getLineNumber();
		String declaringClass = stackTraceElement.getClassName();
		String fileName = stackTraceElement.getFileName();
		String method = stackTraceElement.getMethodName();
		StringBuilder outInfo = new StringBuilder();
		outInfo.append(declaringClass + "." + method).append(
				"(" + fileName + ":" + line + ")");
		outInfo.append(" " + method + " invokes.");
		LoggerHelper.info(null, outInfo.toString());
		if ( null != mediaPlayer ) {
			if ( mediaPlayer.isPlaying() ) {
				mediaPlayer.stop();
				StringBuilder outMessage = new StringBuilder();
				int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex]
						.getLineNumber();
				outMessage.append(declaringClass + "." + method).append(
						"(" + fileName + ":" + lineNumber + ")");
				outMessage
						.append(" assignment's media player stopped, assignment is \""
								+ Assignment.this + "\"");
				LoggerHelper.debug(null, outMessage.toString());
			}
			mediaPlayer.release();
			mediaPlayer = null;
			StringBuilder outMessage = new StringBuilder();
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + lineNumber + ")");
			outMessage
					.append(" assignment's media player released, assignment is \""
							+ Assignment.this + "\"");
			LoggerHelper.debug(null, outMessage.toString());
		}
		// The listener is told the replay ended and is passed 0, whether or not a player existed.
		if ( null != onReplayListener )
			onReplayListener.onAfterReplay(0);
		if ( null != runnable ) {
			StringBuilder outMessage = new StringBuilder();
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			outMessage.append(declaringClass + "." + method).append(
					"(" + fileName + ":" + lineNumber + ")");
			outMessage.append(" assignment completed, remove assignment \""
					+ Assignment.this + "\"");
			LoggerHelper.debug(null, outMessage.toString());
			runnable.poll();
		}
		if ( isRunning ) {
			isRunning = false;
		}
		isAssignmentFinish2 = true;
	}

	@Override
	public void run() {
		// On a JVM the worker thread's stack holds only getStackTrace and run, so the frame is
		// taken from what there is.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		StackTraceElement stackTraceElement = trace[Math.min(medStackIndex, trace.length - 1)];
		int line = stackTraceElement.getLineNumber();
		String declaringClass = stackTraceElement.getClassName();
		String fileName = stackTraceElement.getFileName();
		String method = stackTraceElement.getMethodName();
		StringBuilder outInfo = new StringBuilder();
		outInfo.append(declaringClass + "." + method).append(
				"(" + fileName + ":" + line + ")");
		outInfo.append(" " + method + " invokes.");
		LoggerHelper.info(null, outInfo.toString());
		// Each poll waits at most 1000 ms, so a cleared isRunning is noticed within about a
		// second, even when no messages arrive.
		while ( isRunning ) {
			JsonMessage message = pollMessage(1000, TimeUnit.MILLISECONDS);
			// A null message means the poll timed out or was interrupted, so the loop simply
			// checks isRunning again.
			if ( null == message )
				continue;
			postJsonResult(message.toJsonResult());
		}
	}

	/**
	 * Used by offerMessage once the loop has stopped; it returns false for a null message,
	 * otherwise whatever postJsonResult returns.
	 */
	private boolean postJsonMessage(JsonMessage message) {
		boolean b = false;
		if ( null == message ) {
			b = false;
		} else {
			JsonResult result = message.toJsonResult();
			b = postJsonResult(result);
		}
		return b;
	}

	/**
	 * Returns false only for a null result; each other type is dispatched and delivered. For score
	 * and redo jobs, coreParam and the launch listener must be set, and for syn jobs the synthesis
	 * listener must be set.
	 */
	private boolean postJsonResult(JsonResult result) {
		boolean b = true;
		if ( result == null ) {
			b = false;
		} else {
			int type = result.getJsonType();
			RecordFile rf = null;
			SyntheFile sf = getSyntheFile();
			{
				StackTraceElement stackTraceElement = Thread.currentThread()
						.getStackTrace()[medStackIndex];
				int line = stackTraceElement.getLineNumber();
				String declaringClass = stackTraceElement.getClassName();
				String fileName = stackTraceElement.getFileName();
				String method = stackTraceElement.getMethodName();
				StringBuilder outInfo = new StringBuilder();
				outInfo.append(declaringClass + "." + method).append(
						"(" + fileName + ":" + line + ")");
				outInfo.append(" assignment receive json from engine, assignment is \""
						+ Assignment.this + "\"");
				outInfo.append(" engine is \"" + engine + "\"");
				outInfo.append(" json type is " + type).append(
						" \neach type means {\"1\":\"error\",\"2\":\"vad\",\"3\":\"sound\",\"4\":\"segment\",\"5\":\"evaluate\"}");
				LoggerHelper.debug(null, outInfo.toString());
			}
			switch ( type ) {
				case 1:
					Log.d(TAG, "assignment receive error");
					// An error ends the job before delivery, and a syn job then gets a null
					// SyntheFile in the callback.
					finish();
					if ( AssignType.syn == getAssignType() ) {
						sf = null;
					} else {
						sf = getSyntheFile();
					}
					break;
				case 2:
					Log.d(TAG, "assignment receive vad");
					if ( AssignType.score == assignType ) {
						// A vad message ends a score job only when isVadStatus2 holds; for other
						// job types it is just passed on.
						if ( result.isVadStatus2() ) {
							finish();
						}
					}
					break;
				case 3:
					Log.d(TAG, "assignment receive sound");
					break;
				case 4:
					Log.d(TAG, "assignment receive segment");
					break;
				case 5:
					Log.d(TAG, "assignment receive evaluate");
					// Only a score job's evaluate result carries the record file; for every other
					// case rf stays null.
					if ( AssignType.score == getAssignType() ) {
						rf = getRecordFile();
					}
					finish();
					break;
			}

			// Post-processing rewrites the JSON text in place before the listener sees it, and the
			// chosen path depends on the engine core type.
			if ( assignType == AssignType.score
					|| assignType == AssignType.redo ) {
				if ( coreParam.getCoreType() == CoreType.en_sent_score
						|| coreParam.getCoreType() == CoreType.en_word_score ) {
					// For English word and sentence scoring, score improvement runs first and
					// accuracy revision then works on its output, when both config switches are
					// on.
					if ( AIConfig.getInstance().getImproveScroe() ) {
						ScorePostProcess spp = new ScorePostProcess();
						String ret = spp.process(result.getJsonText());
						result.setJsonText(ret);
					}
					if ( AIConfig.getInstance().isReviseScore() ) {
						AccuracyPostProcess app = new AccuracyPostProcess();
						String ret = app.process(result.getJsonText(),
								coreParam.getCoreType(), coreParam.getRank(),
								coreParam.isOnline());
						result.setJsonText(ret);
					}
				} else if ( coreParam.getCoreType() == CoreType.cn_word_score
						|| coreParam.getCoreType() == CoreType.cn_sent_score ) {
					// Chinese scoring results are always post-processed, with no config switch.
					ChinesePostProcess cpp = new ChinesePostProcess();
					String ret = cpp.process(result.getJsonText());
					result.setJsonText(ret);
				} else if ( coreParam.getCoreType() == CoreType.en_pred_score ) {
					if ( AIConfig.getInstance().isReviseScore() ) {
						AccuracyPostProcess app = new AccuracyPostProcess();
						String ret = app.process(result.getJsonText(),
								CoreType.en_pred_score, coreParam.getRank(),
								coreParam.isOnline());
						result.setJsonText(ret);
					}
				}

				// Every result type, errors included, reaches the launch listener along with the
				// type code.
				getOnLaunchProcessListener()
						.onAfterLaunch(type, result, rf);
			} else if ( assignType == AssignType.syn ) {
				// Synthesis results skip post-processing and go to the synthesis listener with the
				// SyntheFile chosen above.
				getOnSyntheProcessListener().onAfterSynthe(type, result, sf);
			}
		}
		return b;
	}


	/**
	 * Job type plus identity hash, the form used in every log message in this class.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("A " + assignType + " assignment");
		stringBuilder.append(" with hashcode " + hashCode());
		return stringBuilder.toString();
	}

	/**
	 * Logs the job type and whether it was still running when collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(TAG, "{type:" + assignType + ", hashcode:" + hashCode()
				+ ", isRunning:" + isRunning + "}");
	}
}
