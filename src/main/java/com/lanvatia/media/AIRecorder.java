/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a dedicated thread and hands each block
 * to a writer thread. AIConfig picks the writer: LameThread with the native LAME encoder for MP3,
 * or AudioThread for raw output. start builds the AudioRecord with up to three tries, launches the
 * capture thread, then spins until the recorder reports RECORDING. The capture loop runs while the
 * volatile running flag is set, passing bytes and a volume figure to the OnRecordListener. stop
 * clears running, joins the thread and sets isInterrupted, so any later start returns -1 until
 * reset is called.
 */
package com.lanvatia.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.NumberUtil;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.lame.LameProxy;
import com.lanvatia.lame.LameThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AIRecorder class.
 */
public final class AIRecorder implements IRecorder {
	
	private static final String TAG = "AIRecorder";
	/**
	 * Stack frame index every method uses to build its class.method(file:line) log prefix;
	 * changing it changes which frame the logs report.
	 */
	private int medStackIndex = 2;
	
	private final int audioSource = AudioSource.DEFAULT;
	/**
	 * 16000 Hz sets the buffer size, the LAME input and output rate and the AudioThread rate; at
	 * this rate the 160-frame notification period used below is 10 ms.
	 */
	private final int sampleRateInHz = 16000;
	private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Quality 5, one channel and 32 kbps go to LameProxy.init; lameChannel is also passed to
	 * AudioThread on the raw path.
	 */
	private final int lameQuality = 5;;
	private final int lameChannel = 1;
	private final int lameOutBitrate = 32;
	
	private AudioRecord recorder;
	/**
	 * Shared by the caller and the capture thread: the capture thread sets it before recording
	 * begins and clears it in its finally, and stop clears it to end the read loop, so it must
	 * stay volatile.
	 */
	private volatile boolean running;
	private short[] buffer;
	private LameThread lameThread;
	private AudioThread audioThread;
	/**
	 * Set by stop and cleared only by reset; while true, start returns -1 and a capture thread
	 * that has not begun reading quits and deletes the record file.
	 */
	private boolean isInterrupted;
	private Thread thread;
	private OnRecordStateListener onRecordStateListener;
	private boolean synchronizedStop;
	/**
	 * Created by stop only when synchronizedStop is set; the capture thread counts it down after
	 * its read loop ends.
	 */
	private CountDownLatch countDownLatch;
	/**
	 * Default is 50ms.
	 */
	private int interval = 50;
	
	@Override
	public boolean isSynchronizedStop() {
		return synchronizedStop;
	}

	@Override
	public void setSynchronizedStop(boolean synchronizedStop) {
		// Must be set before stop is called, since both stop and the capture thread read it after
		// the read loop ends.
		this.synchronizedStop = synchronizedStop;
	}

	@Override
	public void setOnRecordStateListener(OnRecordStateListener onRecordStateListener) {
		this.onRecordStateListener = onRecordStateListener;
	}
	
	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * 
	 * @param recordFile File the recorded audio is written to.
	 */
	private void initRecorder(final File recordFile) {
	    Log.i(TAG, "initRecorder");
	    
	    // Builds the log prefix from the frame at medStackIndex; the same four lookups recur in
	    // every method below.
	    int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
	    String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
	    String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
	    String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
	    StringBuilder sb = new StringBuilder();
	    sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
	    LoggerHelper.info(null, sb.append(" "+methodName+" invokes.").toString());
	    
		int bufferSize;
		try {
			// running stays false until the new capture thread sets it, which keeps start's wait
			// loop spinning.
			running = false;
			/**
			 * 在采样率的前提下，推算bufferSize应该多长（16位采样）
			 */
			int bufferSizeApache = sampleRateInHz 
					* 16 * interval / 1000 / 8;
			// bufferSizeApache is the byte count for one interval of 16-bit samples: 16000 * 16 *
			// 50 / 1000 / 8 = 1600 bytes; the larger of this and the platform minimum is used.
			int bufferSizeSys = AudioRecord.getMinBufferSize(sampleRateInHz, 
						channelConfig, audioFormat);
			
			bufferSize = Math.max(bufferSizeSys, bufferSizeApache);
			Log.d("sdk2_record", "minBufferSize="+bufferSizeSys);
			
			// Rounds up so the sample count (bytes / 2) is a multiple of 160, the notification
			// period; e.g. 1700 bytes gives 850 samples, rounded to 960, so 1920 bytes, while 1600
			// bytes (800 samples) is left as is.
			if((bufferSize/2) % 160 != 0){
				int t = bufferSize/2;
				bufferSize = (t+ (160-t%160)) * 2;
			}
			recorder = new AudioRecord(audioSource, sampleRateInHz, 
			        channelConfig, audioFormat, bufferSize);
			// The short buffer gets bufferSize elements, the same number as the byte size given to
			// AudioRecord, and each read below asks for buffer.length shorts.
			buffer = new short[bufferSize];	
			Log.d("sdk2_record", "recorder="+recorder+" bufferSize="+bufferSize);
			
			// MP3 path: LameThread receives raw shorts, and the recorder's 160-frame (10 ms)
			// position callbacks run on that thread's handler.
			if(AIConfig.getInstance().isAudioFormatMp3()){
				lameThread = new LameThread(recordFile, bufferSize);
				lameThread.start();
				recorder.setRecordPositionUpdateListener(lameThread, lameThread.getHandler());
				recorder.setPositionNotificationPeriod(160);
				try {
					// A LinkageError, for instance UnsatisfiedLinkError when Lames can load
					// neither native library, is only printed, so the recorder still counts as
					// built and start goes on.
					LameProxy.init(sampleRateInHz, lameChannel, sampleRateInHz, lameOutBitrate, lameQuality);
				} catch (java.lang.LinkageError e) {
					e.printStackTrace();
				}
			}else{
				// Raw path: AudioThread gets 1 channel, 16 bits per sample and the sample rate,
				// and receives byte blocks from the read loop rather than shorts.
				audioThread = new AudioThread(recordFile, lameChannel, 16, sampleRateInHz);
				audioThread.start();
				recorder.setRecordPositionUpdateListener(audioThread, audioThread.getHandler());
				recorder.setPositionNotificationPeriod(160);
			}
		} catch (FileNotFoundException e) {
		    // Releasing and nulling the recorder makes start's init loop try again, and after
		    // three failures start reports error 923010.
		    if (recorder != null) {
                recorder.release();
                recorder = null;
            }
			e.printStackTrace();
			sb = new StringBuilder();
		    lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		    sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ") ");
			LoggerHelper.error(e, sb.append(methodName).append(" record file not exist,please check!").toString());
		}
	}

	@Override
	public void reset() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, sb.append(" "+methodName+" invokes.").toString());
        // Clearing isInterrupted is the only way to make start usable again after stop.
        isInterrupted = false;
    }
	
	/**
	 * Starts recording on a background thread and waits until the recorder
	 * is recording. Returns 0 on success, -1 otherwise.
	 */
	@Override
	public int start(final File recordFile, final OnRecordListener onRecordListener) {
	    Log.d("AIRecorder", "recorder start");
	    
	    int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
	    String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
	    String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
	    String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
	    StringBuilder sb = new StringBuilder();
	    sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
	    LoggerHelper.info(null, sb.append(" "+methodName+" invokes.").toString());
	    
	    // stop has run without a later reset: the recorder is detached from its listener, the
	    // writer thread is sent message 1, the recorder is released, and -1 is returned without
	    // recording.
	    if (isInterrupted) {
            if (recorder != null) {
                recorder.setRecordPositionUpdateListener(null, null);
                if (AIConfig.getInstance().isAudioFormatMp3())
                    Message.obtain(lameThread.getHandler(), 1).sendToTarget();
                else
                    Message.obtain(audioThread.getHandler(), 1).sendToTarget();
                recorder.release();
                recorder = null;
            }
            Log.d("AIRecorder", "recorder start isInterrupted "+isInterrupted);
            sb = new StringBuilder();
            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.warn(null, sb.append(" record start, but interripted, maybe an error arrived!").toString());
            return -1;
        }
	    
		// An already running recorder makes start return 0 at once without touching it.
		if (!running) {//启动录音
			if (onRecordStateListener != null) {
			    onRecordStateListener.onStart();
	        }
			// Calls initRecorder at most three times while the recorder is null or not
			// STATE_INITIALIZED; each earlier uninitialized instance is detached, its writer
			// thread sent message 1, and released, so every try builds a fresh writer thread.
			int index_recorder_reinit = 3;
			while(recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {// 防止android抛无法初始化异常
			    if (recorder != null) {
			        recorder.setRecordPositionUpdateListener(null, null);
			        if (AIConfig.getInstance().isAudioFormatMp3())
			            Message.obtain(lameThread.getHandler(), 1).sendToTarget();
			        else
			            Message.obtain(audioThread.getHandler(), 1).sendToTarget();
			        recorder.release();
			        recorder = null;
			    }
			    initRecorder(recordFile);
			    index_recorder_reinit--;
			    if(index_recorder_reinit == 0){
			      break;
			    }
			}
			Log.d("sdk2_record", "recorder inited "+recorder);
			
			// All tries failed: onStart has already fired, the listener now gets error 923010,
			// start returns -1 and no capture thread is created.
			if(recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED){
			  sb = new StringBuilder();
		      lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		      sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
			  LoggerHelper.warn(null, sb.append(" recorder state not initialized, record cannot continue.").toString());
			  onRecordListener.onError(923010, ErrorCode.getErrorMsg(923010, 2));
			  return -1;
			}
			// From here the capture thread owns the recorder: it starts it, reads blocks until
			// running is cleared, then stops it, signals the writer thread and releases the
			// recorder in its finally.
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
				    
				    StringBuilder sb = new StringBuilder();
		            int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")"); 
		            LoggerHelper.debug(null, sb.append(" record thread works.").toString());
		            
                    // stop may run between start's checks and this thread being scheduled; the
                    // recorder is then dismantled and the record file deleted.
                    if (isInterrupted) {
                        if (recorder != null) {
                            recorder.setRecordPositionUpdateListener(null, null);
                            if (AIConfig.getInstance().isAudioFormatMp3())
                                Message.obtain(lameThread.getHandler(), 1).sendToTarget();
                            else
                                Message.obtain(audioThread.getHandler(), 1).sendToTarget();
                            recorder.release();
                            recorder = null;
                        }
                        if (AIConfig.getInstance().isAndroidDebug()) {
                            Log.e(TAG, "recorder run interrupt and delete recordfile");
                        }
                        sb = new StringBuilder();
                        lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.warn(null, sb.append(" record thread works, but interruptted, maybe an error arrived!").toString());
                        recordFile.delete();
                        return;
                    }
                    
                    if (recorder == null) {
                        onRecordListener.onError(923010, ErrorCode.getErrorMsg(923010, 2));
                        return;
                    }
					
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				    try {
				    	// Set before startRecording because stop joins this thread only while
				    	// running is true.
				    	running = true;
				    	
				    	// Up to three startRecording attempts while the state stays
				    	// RECORDSTATE_STOPPED; an IllegalStateException from one attempt is logged
				    	// and the next one made.
				    	int index_recorder_start = 3;
				    	while(recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED){
					    	try{
					    	    Log.d("sdk2_record", "recorder startRecording-"+index_recorder_start
	                                      +" before start="+recorder.getRecordingState());
					    		recorder.startRecording();
					    		Log.d("sdk2_record", "recorder startRecording-"+index_recorder_start+" end start="+recorder.getRecordingState());
	                        }catch(java.lang.IllegalStateException e){
	                            Log.e("sdk2_record", "recorder startRecording-"+index_recorder_start+" start excpt", e);
	                            sb = new StringBuilder();
	                            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
	                            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
	                            LoggerHelper.error(e, sb.append(" recorder starts failed, recorder's state illegal.").toString());
	                        }
	
	                        index_recorder_start--;
	                        if(index_recorder_start == 0){
	                            Log.d("sdk2_record", "recorder startRecording start_record_count=0 break");
	                            break;
	                        }
				    	}
				    	// Still stopped after three tries: the listener gets error 923011 and the
				    	// finally clears running and releases the recorder, so start's wait loop
				    	// gives up and start returns -1.
				    	if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED){
				    	    sb = new StringBuilder();
	                        lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
	                        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
	                        LoggerHelper.warn(null, sb.append(" recorder's state illegal, record cannot continue.").toString());
	                        onRecordListener.onError(923011, ErrorCode.getErrorMsg(923011, 2));
	                        return;
	                    }
				    	
				    	sb = new StringBuilder();
				    	lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
				    	sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				    	LoggerHelper.warn(null, sb.append(" recorder start.").toString());
				        int i=0;
				        Log.d("sdk2_record", "recorder running "+running);
				        // The loop ends only after the current read returns, since the running
				        // check is made between reads.
				        while (running) {
				            i++;
				            Log.d("sdk2_record", "recorder running ==="+i);
			        		if(i%500 == 0){
			        		    if(AIConfig.getInstance().isAndroidDebug()){
			        		        Log.i(TAG, "recorder reading pcm...");
			        		    }
			        		}
				           
			                int bufferReadResult = recorder.read(buffer, 
	                                                        0, 
	                                                        buffer.length);
	                        Log.d("sdk2_record", "recorder read "+bufferReadResult);
			                
			                if(bufferReadResult > 0){
			                	// The MP3 path gets the shared buffer itself plus the sample
			                	// count; the raw path and the listener get the copy made below.
			                	if(AIConfig.getInstance().isAudioFormatMp3())
			                		lameThread.addTask(buffer, bufferReadResult);
			                	
			                	// Only the first bufferReadResult shorts are valid, so they are
			                	// copied out before conversion to bytes (two per sample).
			                	short[] arr = new short[bufferReadResult];
			                	System.arraycopy(buffer, 0, arr, 0, bufferReadResult);
			                	
			                	byte[] data = NumberUtil.shorts2bytes(arr);
			                	if(!AIConfig.getInstance().isAudioFormatMp3()){
			                		audioThread.addTask(data, data.length);
			                	}
			                	onRecordListener.callback(data, 0, data.length);

			                    // Volume is 10 * log10 of the sum of squared signed byte values:
			                    // 3200 bytes each of magnitude 100 sum to 32,000,000, giving about
			                    // 75.1; an all-zero block sums to 0 and reports negative infinity.
			                    int readSize = 0;  
			                    for (int j = 0; j < data.length; j++) {  
			                        readSize += data[j] * data[j];  
			                    }  
							    double volume = 10 * Math.log10(readSize);
							    onRecordListener.onRealTimeVolume(volume);
			                }
			            }
				        
				        // stop assigns the latch before its volatile write clearing running, so
				        // once the loop has seen running false this thread also sees the latch.
				        if( isSynchronizedStop() && countDownLatch != null){
				            countDownLatch.countDown();
				        }
				        // The recorder is stopped only if it is still recording, and the position
				        // listener is detached before the writer thread is sent message 1.
				        if(recorder != null && recorder.getRecordingState()!=AudioRecord.RECORDSTATE_STOPPED){
				            Log.d("AIRecorder", "recorder stopped");

				            recorder.stop();
				            sb = new StringBuilder();
	                        lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
	                        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				            LoggerHelper.warn(null, sb.append(" recorder stopped.").toString());
				        }
				        if (recorder != null) {
				            recorder.setRecordPositionUpdateListener(null, null);
				        }
				    	if(AIConfig.getInstance().isAudioFormatMp3())
				    		Message.obtain(lameThread.getHandler(), 1).sendToTarget();
				    	else
				    		Message.obtain(audioThread.getHandler(), 1).sendToTarget();
				    	return;
					} catch(java.lang.IllegalStateException e){
                        Log.e("AIRecorder", "error", e);
                        sb = new StringBuilder();
                        lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.warn(null, sb.append(" recorder stop failed, recorder state illegal.").toString());
                        e.printStackTrace();
					} finally {
					    // Runs on every exit from the try, including the early 923011 return, so
					    // running is cleared and the recorder released and nulled, which start's
					    // return path checks.
					    running = false;
					    Log.d("AIRecorder", "recorder release");
					    sb = new StringBuilder();
	                    lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
	                    sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
					    LoggerHelper.warn(null, sb.append(" recorder release.").toString());
					    if (recorder != null) {
    					    recorder.release();
                            recorder = null;
                        }
					}

				}
			});
			thread.start();
			
			//this::start will be blocked until "recording" states
			int index_runnable_recorder = Short.MAX_VALUE;
			// Holds the caller with Thread.yield for at most Short.MAX_VALUE (32767) passes until
			// the capture thread has set running and the recorder reports RECORDSTATE_RECORDING;
			// isInterrupted set by stop ends the wait early.
			while (!running || (recorder != null && recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)) { 
			    Log.d("sdk2_record", "recorder thread yield!!! yield-"+index_runnable_recorder);
			    if(isInterrupted)
		            break;
			    if(index_runnable_recorder == 0)
			        break;
			    Thread.yield();
			    index_runnable_recorder--;
			}
			// Returns 0 only if the recorder is recording now; a recorder already released by the
			// capture thread falls through to -1.
			if (recorder != null) {
			    int retStart = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 0 : -1;
			    Log.d("AIRecorder", "recorder start return "+retStart);
			    return retStart;
			}
		} else {
			return 0;
		}
		return -1;
	}

	@Override
	public int stop() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, sb.append(" "+methodName+" invokes.").toString());
        
        // onStop fires on every call, even when nothing is recording.
        if (onRecordStateListener != null) {
            onRecordStateListener.onStop();
        }
        
        // Set first so a capture thread not yet past its opening check quits, and so start refuses
        // to run until reset.
        this.isInterrupted = true;
		int ret = 0;
		if(isRunning()) {
			try{
				// The latch must exist before running is cleared, because the capture thread reads
				// it as soon as its loop ends.
				if( isSynchronizedStop()){
			    	countDownLatch = new CountDownLatch(1);
				}
				running = false;
				// join returns once the capture thread has stopped and released the recorder, and
				// the latch wait after it is bounded at 1000 ms; any exception, such as an
				// interrupt during join, makes stop return -1.
				thread.join();
				if(synchronizedStop){
					countDownLatch.await(1000, TimeUnit.MILLISECONDS);
				}
			}catch (Exception e) {
				ret = -1;
			}
		}
		return ret;
	}

	@Override
	protected final Object clone() throws java.lang.CloneNotSupportedException {
		// Always throws, so an instance cannot be copied through clone.
		throw new java.lang.CloneNotSupportedException();
	}

	
}
