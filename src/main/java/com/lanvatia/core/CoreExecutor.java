/*
 * Runs the native engine work for this module: recording with live scoring, replay of a recorded
 * file, synthesis, activation, and fetching and unpacking offline resources. Recording and
 * synthesis both take the current Assignment from CoreService, start the engine through
 * AIEngineProxy with a JSON config and a 64-byte token buffer, and turn engine results into
 * JsonMessage objects queued on that assignment. When a step fails, the code reports an error to
 * the listener and usually finishes the assignment. While recording, the recorder's audio chunks
 * are fed to the engine, and recordStop stops the recorder before the engine. Resource methods
 * download a listing or a zip over HTTP and unpack the zips under the configured resource
 * directory.
 */
package com.lanvatia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngine;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.http.HttpMethod;
import com.lanvatia.cube.output.JsonMessage;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.output.SyntheFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.HtmlParser;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.media.IRecorder;
import com.lanvatia.media.OnRecordListener;
import com.lanvatia.media.OnReplayListener;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package-private and final. The synthesis buffer and the record-denied flag are instance state,
 * so every recording and synthesis run through one instance shares them.
 */
@SuppressWarnings("all")
final class CoreExecutor {
    private static final String TAG = "CoreExecutor";

    /**
     * Depth into the current thread's stack trace that each method reads to build its
     * "Class.method(File:line)" log prefix. Changing it changes which frame every log line names.
     */
    private int medStackIndex = 2;

    /**
     * Cached singletons. Read them through getConfig() and getCoreService(), which fetch the
     * instance on the first call and keep it here.
     */
    private AIConfig mConfig;
    private CoreService coreService;

    /**
     * Collects binary synthesis chunks for the synthesis in progress. It is created on first use
     * and reset at each later synthStart, so a second synthStart that begins before the first ends
     * resets this same buffer.
     */
    private ByteArrayOutputStream byteArrayOutputStream;
    /**
     * Set when the recorder reports error 923010 or 923011. While it is set, the engine callback
     * in recordStart drops results instead of queuing them. It is cleared just before each
     * recorder start.
     */
    private boolean isRecordDenied;

    /**
     * Returns the CoreService singleton and caches it in coreService on the first call.
     */
    public CoreService getCoreService() {
        return coreService != null ? coreService : (coreService = CoreService.getInstance());
    }

    /**
     * Returns the AIConfig singleton and caches it in mConfig on the first call.
     */
    public AIConfig getConfig() {
        return mConfig != null ? mConfig : (mConfig = AIConfig.getInstance());
    }

    //开始录音
    protected void recordStart(final Context context, final Engine engine, final CoreLaunchParam coreParam, final OnLaunchProcessListener listener, final IRecorder recorder, final LaunchExtension extension) {
        // Starts a scored recording: reads the engine config, starts the engine, picks the audio
        // file, then starts a recorder whose chunks go to the engine. A config or engine-start
        // failure reports a code to listener and finishes the assignment. A recorder start failure
        // stops the engine and the recorder. On success the assignment is counted down and the
        // token and launch param are stored on CoreService. The stack-frame values feed the log
        // prefix, for example "Foo.bar(Foo.java:42) bar invokes.".
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        // Every callback below captures this reference, so later engine results go to the
        // assignment that was current when the recording started.
        final Assignment assignment = getCoreService().peekAssignment();
        if (getConfig().isAndroidDebug()) Log.i(TAG, "record assignment is " + assignment);
        // Passed to aiengineStart. determineRecordFile later trims it with new String(...).trim()
        // to name the default record file, and trim drops the unused trailing zero bytes.
        final byte[] tokenId = new byte[64];
        String jsonText;
        try {
            jsonText = coreParam.getCoreLaunchParams();
            if (getConfig().isAndroidDebug()) Log.d(TAG, "cfgText " + jsonText);
        } catch (JSONException e) {
            LoggerHelper.error(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" record assignment cfg text null.").toString());
            // Online launches map to 960011 and offline launches to 961011. Every getErrorMsg call
            // in this class passes 2 as its second argument.
            int code = coreParam.isOnline() ? 960011 : 961011;
            listener.onError(code, ErrorCode.getErrorMsg(code, 2));
            assignment.finish();
            return;
        }
        // The recorder is reset only when no audio source path is given. When the extension names
        // an audio source, that path becomes the record file below.
        if (extension == null || null == extension.getAudioSource()) {
            recorder.reset();
        }
        // withRunning(true) marks the engine running before it is passed to the start call. The
        // callback wraps each result as a JsonMessage and offers it to the assignment with a 1000
        // ms wait. It drops the result when isRecordDenied is set or there is no assignment.
        int rv = AIEngineProxy.aiengineStart(engine.withRunning(true), jsonText, tokenId, new AIEngine.aiengine_callback() {
            @Override
            public int run(byte[] inbuf, int type, byte[] data, int size) {
                if (!isRecordDenied && null != assignment) {
                    JsonMessage message = new JsonMessage(inbuf, data, size, assignment);
                    assignment.offerMessage(message, 1000, TimeUnit.MILLISECONDS);
                }
                return 0;
            }
        }, context);
        if (getConfig().isAndroidDebug()) Log.i(TAG, "engine start rv=" + rv);
        // On -1 the engine is stopped, the code is chosen as above (960012 online, 961012
        // offline), and the assignment is finished, so the recorder never starts.
        if (-1 == rv) {
            LoggerHelper.error(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" record assignment engine start failed, engine is " + engine).toString());
            AIEngineProxy.aiengineStop(engine);
            int code = coreParam.isOnline() ? 960012 : 961012;
            listener.onError(code, ErrorCode.getErrorMsg(code, 2));
            assignment.finish();
        } else {
            LoggerHelper.debug(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" record assignment engine started, engine is " + engine).toString());
            //开启录音
            File recordFile = (null == extension || null == extension.getAudioSource()) ? determineRecordFile(context, tokenId, extension) : new File(extension.getAudioSource());
            assignment.setRecordFile(new RecordFile(recordFile));
            // Cleared before the recorder starts, so a denial left from an earlier recording does
            // not drop this recording's results. onError may set it again during start.
            isRecordDenied = false;
            //录音开始
            if (-1 == recorder.start(recordFile, new OnRecordListener() {
                @Override
                public void onError(int errorCode, ErrorCode.ErrorMsg msg) {
                    LoggerHelper.error(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" record assignment recorder error, " + msg.getDescription()).toString());
                    // Only these two codes mark the recording as denied. Every error, including
                    // these two, is still forwarded to the listener when one is set.
                    switch (errorCode) {
                        case 923010:
                        case 923011:
                            isRecordDenied = true;
                            break;
                    }
                    if (null != listener) {
                        listener.onError(errorCode, msg);
                    }
                }

                @Override
                public void onRealTimeVolume(double volume) {
                    // Volume readings go straight to the launch listener with no filtering.
                    listener.onRealTimeVolume(volume);
                }

                @Override
                public void callback(byte[] data, int size, int divisor) {
                    // Each chunk is fed straight into the engine along with the divisor the
                    // recorder supplies. The feed result is only logged.
                    int rv = AIEngineProxy.aiengineFeed(engine, data, divisor);
                    Log.d("sdk2_record", "recorder callback, engine feed " + rv);
                }

                @Override
                public void onRecordFileEnd() {
                    // recordStop runs on a new thread, so recorder.stop() and the engine stop are
                    // not called from inside the recorder's own callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            recordStop(engine);
                        }
                    }).start();
                }
            })) {
                // The engine is stopped before the recorder, matching a recording that never
                // produced audio.
                AIEngineProxy.aiengineStop(engine);
                recorder.stop();
                // A denied recorder's engine answer is dropped, so nothing else ends the assignment.
                if (isRecordDenied) {
                    assignment.finish();
                }
            } else {
                // Success: count the assignment down and keep the token and launch param on
                // CoreService.
                assignment.countdown();
                getCoreService().setLastTokenId(tokenId);
                getCoreService().setLastLaunchParam(coreParam);
                LoggerHelper.debug(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" record assignment recorder started.").toString());
            }
        }
    }

    //重做
    protected void recordRedo(final Context context, final Engine engine, byte[] tokenId, final OnLaunchProcessListener listener) {
        // Re-runs scoring for an earlier token through aiengineRedo. Each engine result is logged
        // as trimmed text and queued as a JsonMessage on the current assignment with a 1000 ms
        // offer wait, like the callback in recordStart but without the denied check.
        final Assignment assignment = getCoreService().peekAssignment();
        int rv = AIEngineProxy.aiengineRedo(engine, tokenId, new AIEngine.aiengine_callback() {
            @Override
            public int run(byte[] inbuf, int type, byte[] data, int size) {
                android.util.Log.d("AAA", "======aiengine_callback======" + new String(data).trim());
                if (null != assignment) {
                    JsonMessage message = new JsonMessage(inbuf, data, size, assignment);
                    assignment.offerMessage(message, 1000, TimeUnit.MILLISECONDS);
                }
                return 0;
            }
        }, context);
        if (-1 == rv) {
        }
    }

    //停止录音
    protected int recordStop(Engine engine) {
        // Stops the current assignment's recorder first, so no more chunks are fed, then stops the
        // engine with its running flag cleared, and returns the engine's stop code. When there is
        // no assignment or no recorder, only the engine is stopped.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        Assignment assignment = getCoreService().peekAssignment();
        if (null != assignment) {
            IRecorder recorder = assignment.getRecorder();
            if (null != recorder) {
                recorder.stop();
            }
        }
        // withRunning(false) clears the flag that synthStop later checks through isRunning().
        return AIEngineProxy.aiengineStop(engine.withRunning(false));
    }

    //播放录音文件
    protected void replayStart(final Context context, File recordFile, final OnReplayListener listener) {
        // Plays a recorded file on a MediaPlayer stored on the current assignment. The assignment
        // ends through finish2 when playback completes or setup fails. MediaPlayer.create returns
        // null when it cannot prepare the file; getDuration then throws NullPointerException,
        // which lands in the catch and reports 940014.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());
        final Assignment assignment = getCoreService().peekAssignment();

        MediaPlayer mediaPlayer;
        int duration;
        try {
            mediaPlayer = MediaPlayer.create(context, Uri.parse(recordFile.getAbsolutePath()));
            duration = mediaPlayer.getDuration();
            assignment.setMediaPlayer(mediaPlayer);
            // The listener learns the duration in milliseconds before playback starts.
            listener.onBeforeReplay(duration);
        } catch (Exception e) {
            LoggerHelper.error(e, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" media player cannot prepare.").toString());
            listener.onError(940014, ErrorCode.getErrorMsg(940014, 2));
            assignment.finish2();
            return;
        }
        // Completion is the normal end of a replay. It finishes the assignment with finish2, the
        // same call replayStop makes.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LoggerHelper.debug(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" media player complete.").toString());
                assignment.finish2();
            }
        });

        // A start failure is only logged. The listener gets no error, and the assignment is not
        // finished here.
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LoggerHelper.error(e, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" media player start failed.").toString());
        }
    }

    //停止播放录音文件
    protected int replayStop() {
        // Ends replay by finishing the current assignment with finish2. It returns 0 in every
        // case, including when no assignment exists.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        Assignment assignment = getCoreService().peekAssignment();
        if (null != assignment) {
            assignment.finish2();
        }
        return 0;
    }

    //开始合成
    protected void synthStart(final Context context, final Engine engine, final CoreLaunchParam coreParam, final OnSyntheProcessListener onSyntheProcessListener, final LaunchExtension extension) {
        // Starts synthesis: reads the config, resets the shared audio buffer, and starts the
        // engine with a callback that separates binary audio from JSON results. Binary chunks
        // collect in byteArrayOutputStream until an empty one arrives; they are then written to a
        // file from determineSyntheFile. Other messages are queued on the assignment. A config
        // error reports 960011 or 961011 and finishes the assignment. An engine start failure
        // stops the engine and is only logged.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        final Assignment assignment = getCoreService().peekAssignment();
        Log.d(TAG, "synthe assignment is " + assignment);
        final byte[] tokenId = new byte[64];
        String jsonText;
        try {
            jsonText = coreParam.getCoreLaunchParams();
            if (getConfig().isAndroidDebug()) Log.d(TAG, "syn cfgText is " + jsonText);
        } catch (JSONException e) {
            if (getConfig().isAndroidDebug()) Log.e(TAG, "syn cfgText error", e);
            LoggerHelper.error(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" syn assignment cfg text null.").toString());
            int code = coreParam.isOnline() ? 960011 : 961011;
            onSyntheProcessListener.onError(code, ErrorCode.getErrorMsg(code, 2));
            assignment.finish();
            return;
        }
        // One buffer serves each instance. reset() drops audio left over from an earlier synthesis
        // so it is not written into this run's file.
        if (null == byteArrayOutputStream) {
            byteArrayOutputStream = new ByteArrayOutputStream();
        } else {
            byteArrayOutputStream.reset();
        }

        int rv = AIEngineProxy.aiengineStart(engine.withRunning(true), jsonText, tokenId, new AIEngine.aiengine_callback() {
            @Override
            public int run(byte[] inbuf, int type, byte[] data, int size) {
                if (type == AIEngineProxy.AIENGINE_MESSAGE_TYPE_BIN) {
                    if (getConfig().isAndroidDebug()) Log.d(TAG, "syn receive audio with id " + new String(inbuf) + " " + size);
                    // an empty chunk marks the end of the synthesized audio
                    if (0 == size) {
                        // The file name comes from inbuf, the id the engine sends with each chunk.
                        // data and size are replaced by the whole buffer, so three 4096-byte
                        // chunks give a 12288-byte file.
                        File audioFile = determineSyntheFile(context, inbuf, extension);
                        assignment.setSyntheFile(new SyntheFile(audioFile));
                        data = byteArrayOutputStream.toByteArray();
                        size = byteArrayOutputStream.size();
                        // The success path and the exception path both call onAfterSynthe with
                        // code 0, a null second argument and the assignment's SyntheFile.
                        try {
                            FileOutputStream stream = new FileOutputStream(audioFile);
                            stream.write(data, 0, size);
                            stream.flush();
                            stream.close();
                            onSyntheProcessListener.onAfterSynthe(0, null, assignment.getSyntheFile());
                        } catch (Exception e) {
                            if (getConfig().isAndroidDebug()) Log.e(TAG, "syn audio write error ", e);
                            onSyntheProcessListener.onAfterSynthe(0, null, assignment.getSyntheFile());
                        }
                    } else {
                        // Non-empty chunks are appended in arrival order. Nothing reaches disk
                        // until the empty chunk arrives.
                        byteArrayOutputStream.write(data, 0, size);
                    }
                } else {
                    // Non-binary messages are results. They are wrapped and offered to the
                    // assignment with a 1000 ms wait, as in recording.
                    JsonMessage message = new JsonMessage(inbuf, data, size, assignment);
                    assignment.offerMessage(message, 1000, TimeUnit.MILLISECONDS);
                }
                return 0;
            }
        }, context);
        if (-1 == rv) {
            if (getConfig().isAndroidDebug()) Log.e(TAG, "engine start failed");
            LoggerHelper.error(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" syn assignment engine start failed.").toString());
            AIEngineProxy.aiengineStop(engine);
        } else {
            // Only a successful start counts the assignment down.
            assignment.countdown();
            LoggerHelper.debug(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber() + ")").append(" syn assignment engine started.").toString());
            if (getConfig().isAndroidDebug()) Log.i(TAG, "engine start rv->" + rv);
        }
    }

    //停止合成
    protected int synthStop(Engine engine) {
        // Stops synthesis only while the engine is marked running: it stops the engine, clears the
        // flag and finishes the current assignment. Returns the engine's stop code, or 0 when the
        // engine was not running.
        int rv = 0;
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        if (engine.isRunning()) {
            Assignment assignment = getCoreService().peekAssignment();
            rv = AIEngineProxy.aiengineStop(engine.withRunning(false));
            assignment.finish();
        }
        return rv;
    }

    //获取资源列表
    protected List<NativeResource> getNativeEntityList() {
        // Builds the list of downloadable offline resources. It fetches an HTML directory listing
        // from the service host, normalizes it with HtmlParser.formatHtml and parses it as XML.
        // The list is empty when the fetch or read fails, because html stays null. Each .zip entry
        // becomes a NativeResource with a core type taken from its name, the configured download
        // path, an absolute URL and a size in bytes.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        List<NativeResource> nativeResourceList = new ArrayList<NativeResource>();
        URL resUrl = null;
        //download resource file list
        String httpMethod = HttpMethod.GET.toString();
        String html = null;
        try {
            String route = "http://" + getCoreService().serverHost() + "/Users/example.user/eval/bin/";
            resUrl = new URL(route);
            HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(resUrl.openConnection());
            connection.setDoInput(true);
            connection.setRequestMethod(httpMethod);
            // The connection allows 10 s to connect and 5 s per read. The body is read line by
            // line and joined without its line breaks before formatting.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(5000);
            connection.connect();
            InputStream stream = connection.getInputStream();
            InputStreamReader isReader = new InputStreamReader(stream, "utf8");
            BufferedReader reader = new BufferedReader(isReader);
            StringBuilder sbHtml = new StringBuilder();
            String readLine = null;
            while (null != (readLine = reader.readLine())) {
                sbHtml.append(readLine);
            }
            reader.close();
            isReader.close();
            stream.close();
            connection.disconnect();
            html = HtmlParser.formatHtml(sbHtml.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == html) {
            return nativeResourceList;
        }

        Document domTree = null;
        try {
            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder builder = dbf.newDocumentBuilder();
            domTree = builder.parse(new ByteArrayInputStream(html.getBytes()));
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            e.printStackTrace();
        } catch (org.xml.sax.SAXException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        // Only the first table element in the document is read.
        Node tableNode = domTree.getElementsByTagName("table").item(0);
        NodeList nodeList = tableNode.getChildNodes();
        if (null != nodeList) {
            int resCount = nodeList.getLength();
            // Children 0 and 1 and the last child are skipped. With 7 children, indexes 2 to 5 are
            // read.
            for (int i = 0; i < resCount - 1; i++) {
                if (i < 2) {
                    continue;
                }
                NodeList childNodes = nodeList.item(i).getChildNodes();
                // In each row, the child at index 1 gives the file name and the child at index 3
                // gives the text that is parsed as the size below.
                Node resNode = childNodes.item(1);
                Node dateNode = childNodes.item(3);
                String deltaDeployUrl = resUrl.getProtocol() + "://" + resUrl.getHost() + resUrl.getPath();
                String tagName = resNode.getTextContent();
                if (null == tagName || !tagName.endsWith(".zip")) continue;

                // The type comes from the name. An "eng" prefix with "wrd" or "snt" gives
                // en_word_score or en_sent_score; a "chn" prefix gives cn_word_score or
                // cn_sent_score. Any other name keeps a null type.
                CoreType type = null;
                if (tagName.startsWith("eng")) {
                    if (tagName.contains("wrd")) {
                        type = CoreType.en_word_score;
                    } else if (tagName.contains("snt")) {
                        type = CoreType.en_sent_score;
                    }
                } else if (tagName.startsWith("chn")) {
                    if (tagName.contains("wrd")) {
                        type = CoreType.cn_word_score;
                    } else if (tagName.contains("snt")) {
                        type = CoreType.cn_sent_score;
                    }
                }
                String path = getConfig().getDownloadFilePath();
                String sizeStr = dateNode.getTextContent().trim();
                // A size ending in G, M or K is a binary multiple. Letters are stripped before
                // parsing, so "1.5M" becomes 1.5 × 1024 × 1024 = 1572864 and "20K" becomes 20480,
                // while a bare "512" stays 512. Text that is not numeric throws
                // NumberFormatException out of this method.
                long size = sizeStr.endsWith("G") ? (long) (Double.parseDouble(sizeStr.replaceAll("[a-zA-Z]", "")) * 1024 * 1024 * 1024) : (sizeStr.endsWith("M") ? (long) (Double.parseDouble(sizeStr.replaceAll("[a-zA-Z]", "")) * 1024 * 1024) : (sizeStr.endsWith("K") ? (long) (Double.parseDouble(sizeStr.replaceAll("[a-zA-Z]", "")) * 1024) : (long) Double.parseDouble(sizeStr.replaceAll("[a-zA-Z]", ""))));
                if (tagName.startsWith("/")) {
                    tagName = tagName.substring(1);
                }
                String absoluteUrl = deltaDeployUrl + tagName;
                NativeResource nativeResource = new NativeResource(type, path, tagName, absoluteUrl, size);
                nativeResourceList.add(nativeResource);
            }
        }
        return nativeResourceList;
    }

    //根据提供的资源列表下载指定资源
    protected NativeResource getNativeEntity(NativeResource nativeRes, OnNativeDownloadListener listener) {
        // Downloads one resource zip to resDir/resName. Returns the same NativeResource on
        // success, or null on any exception, including a name that resolves outside resDir. The
        // name is checked before any connection is opened. The directory is then created if
        // missing, and the body is copied in 512-byte reads.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        try {
            File resTargetFile = new File(nativeRes.getResDir(), nativeRes.getResName());
            // Comparing canonical paths rejects names such as "../x.zip" that leave the directory
            // once resolved. new File(dir, ".") canonicalizes to the directory itself.
            if (!isInsideDir(new File(nativeRes.getResDir(), "."), resTargetFile)) {
                throw new IOException("resource name resolves outside resource directory: " + nativeRes.getResName());
            }
            URL resUrl = new URL(nativeRes.getUrl());
            HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(resUrl.openConnection());
            connection.setDoInput(true);
            connection.setRequestMethod(HttpMethod.GET.toString());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(5000);
            connection.connect();
            File resFileDir = new File(nativeRes.getResDir());
            // The mkdirs result is ignored. If the directory is still missing, FileOutputStream
            // throws and the method returns null through the catch.
            if (null != resFileDir && !resFileDir.exists()) {
                boolean isSuccess = resFileDir.mkdirs();
            }
            OutputStream output = new FileOutputStream(resTargetFile);
            InputStream is = connection.getInputStream();
            int size = 512;
            byte[] ch = new byte[size];
            int len;
            // Copies until end of stream. A read may return fewer than 512 bytes, and only len
            // bytes are written each time.
            while ((len = is.read(ch, 0, size)) != -1) {
                output.write(ch, 0, len);
            }
            is.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return nativeRes;
    }

    /**
     * Tests whether file's canonical path lies under dir's canonical path. The separator added to
     * the base stops sibling names from matching: with base /data/res, /data/res2/a.zip is
     * rejected because it does not start with /data/res/. The directory itself does not count as
     * inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    //访问激活
    protected void accessActivation(Context context, ActivationCallback callback) {
        // Asks the native engine for activation and always ends by calling callback.onActivation,
        // passing null for a serial number or provision file that the reply lacks. The request
        // holds appKey and secretKey, plus userId and the device id when a user id is configured.
        // A serial number is saved to a serial_number file. A provision value is Base64-decoded
        // and written to aiengine.<appKey>.provision in the files directory.
        String serialNumber = null;
        String activationReq;
        if (getConfig().getUserId() == null) {
            activationReq = String.format("{\"appKey\":\"%s\",\"secretKey\":\"%s\"}", getConfig().getAppKey(), getConfig().getSecretKey());
        } else {
            String deviceId = getDeviceId(context);
            activationReq = String.format("{\"appKey\":\"%s\",\"secretKey\":\"%s\", \"userId\":\"%s\", \"deviceId\":\"%s\"}", getConfig().getAppKey(), getConfig().getSecretKey(), getConfig().getUserId(), deviceId);
        }

        // The request is copied into a 512-byte buffer, zero-padded or cut to 512 bytes, and
        // passed to the native option call with option 6. The reply is read back from the same
        // buffer for the returned length.
        byte[] activationJson = Arrays.copyOf(activationReq.getBytes(), 512);
        File provision = null;
        int len = AIEngineProxy.aiengineOpt(null, 6, activationJson, 512);
        // A length of zero or less means no reply, so both values stay null.
        if (len > 0) {
            String activation = new String(activationJson, 0, len);
            try {
                JSONObject js = new JSONObject(activation);
                if (js.has("serialNumber")) {
                    serialNumber = js.getString("serialNumber");
                    try {
                        // The serial number is saved whether or not a provision follows. A write
                        // failure is only printed.
                        FileHelper.writeFileAsString(new File(FileHelper.getFilesDir(context), "serial_number"), serialNumber);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (js.has("provision")) {
                    String provision64 = js.getString("provision");
                    Log.d("AAA", "provision length=" + provision64.length());
                    provision = new File(FileHelper.getFilesDir(context), String.format(Locale.getDefault(), "aiengine.%s.provision", getConfig().getAppKey()));
                    try {
                        FileHelper.writeFileAsBytes(provision, Base64.decode(provision64, Base64.DEFAULT));
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onActivation(serialNumber, provision);
    }

    //注册序列号
    protected String registerSerialNumber(Context context) {
        // Sends the same request as accessActivation and returns only the serialNumber field. It
        // returns null when the reply is empty, malformed or lacks that field, and logs an error
        // field when one is present.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        String serialNumberReq;
        if (getConfig().getUserId() != null) {
            String deviceId = getDeviceId(context);
            serialNumberReq = String.format("{\"appKey\":\"%s\",\"secretKey\":\"%s\", \"userId\":\"%s\", \"deviceId\":\"%s\"}", getConfig().getAppKey(), getConfig().getSecretKey(), getConfig().getUserId(), deviceId);
        } else {
            serialNumberReq = String.format("{\"appKey\":\"%s\",\"secretKey\":\"%s\"}", getConfig().getAppKey(), getConfig().getSecretKey());
        }
        // Same 512-byte buffer rule as in accessActivation: the reply overwrites the request and
        // len bounds it.
        byte[] serialNumberJson = Arrays.copyOf(serialNumberReq.getBytes(), 512);
        int len = AIEngineProxy.aiengineOpt(null, 6, serialNumberJson, 512);
        if (len > 0) {
            String serial = new String(serialNumberJson, 0, len);
            try {
                JSONObject js = new JSONObject(serial);
                if (js.has("serialNumber")) return js.getString("serialNumber");
                if (js.has("error")) {
                    Log.e(TAG, "serialNumber error " + js.getString("error"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //获取设备识别码
    protected String getDeviceId(Context context) {
        // The native call fills a 1024-byte buffer. trim() removes the unused trailing zero bytes,
        // because String.trim drops every character up to U+0020 at both ends.
        final int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        final String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        final String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, new StringBuilder().append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")").append(" " + methodName + " invokes.").toString());

        byte[] deviceId = new byte[1024];
        AIEngineProxy.aiengineGetDeviceId(deviceId, context);
        String deviceIdStr = new String(deviceId).trim();
        return deviceIdStr;
    }

    //确定录音文件存放路径
    protected File determineRecordFile(Context context, byte[] tokenId, LaunchExtension extension) {
        // Picks the record file. With no extension or an empty audio name, the file is the trimmed
        // token id plus the configured suffix, in the record path. An audio name containing a
        // separator supplies its own directory; any other name goes in the record path. The suffix
        // is added unless the lowercased name already ends with it: with a suffix of ".mp3",
        // "take1" becomes "take1.mp3" and "take1.MP3" is kept. The parent directory is created
        // when missing.
        File audioFile;
        String rootFilePath = null;

        String audioSuffix = getConfig().getAudioSuffix();
        String tempAudioName;
        if (null == extension) {
            rootFilePath = getConfig().getRecordFilePath();
            tempAudioName = new String(tokenId).trim() + audioSuffix;
        } else {
            tempAudioName = extension.getAudioName();
            if (null != tempAudioName && !"".equals(tempAudioName)) {
                if (tempAudioName.contains(File.separator)) {
                    File tempAudioFile = new File(tempAudioName);
                    rootFilePath = tempAudioFile.getParent();
                    tempAudioName = tempAudioFile.getName();
                } else {
                    rootFilePath = getConfig().getRecordFilePath();
                }
                if (!tempAudioName.toLowerCase().endsWith(audioSuffix)) {
                    tempAudioName = String.format(Locale.getDefault(), "%s%s", tempAudioName, audioSuffix);
                }
            } else {
                rootFilePath = getConfig().getRecordFilePath();
                tempAudioName = new String(tokenId).trim() + audioSuffix;
            }
        }

        try {
            // A null path falls back to a "record" folder inside the files directory. If building
            // the file throws, the file goes directly in the files directory.
            if (null == rootFilePath) {
                rootFilePath = FileHelper.getFilesDir(context) + File.separator + "record";
            }
            audioFile = new File(rootFilePath, tempAudioName);
        } catch (Exception e) {
            audioFile = new File(FileHelper.getFilesDir(context), tempAudioName);
        }
        // A mkdirs failure is only logged, and the caller gets the file either way.
        File audioPath = audioFile.getParentFile();
        if (!audioPath.exists()) {
            boolean isSuccess = audioPath.mkdirs();
            if (!isSuccess) Log.e(TAG, "audio path not exists!");
        }
        return audioFile;
    }

    //确定合成文件存放路径
    protected File determineSyntheFile(Context context, byte[] tokenId, LaunchExtension extension) {
        // Uses the same naming rules as determineRecordFile, but with the synthesis path and a
        // fixed ".wav" suffix. A null path still falls back to the "record" folder. synthStart
        // passes the engine's inbuf id as tokenId, so an unnamed file becomes "<id>.wav".
        File audioFile;
        String rootFilePath = null;
        String tempAudioName;
        if (null == extension) {
            rootFilePath = getConfig().getSyntheFilePath();
            tempAudioName = new String(tokenId).trim() + ".wav";
        } else {
            tempAudioName = extension.getAudioName();
            if (null != tempAudioName && !"".equals(tempAudioName)) {
                if (tempAudioName.contains(File.separator)) {
                    File tempAudioFile = new File(tempAudioName);
                    rootFilePath = tempAudioFile.getParent();
                    tempAudioName = tempAudioFile.getName();
                } else {
                    rootFilePath = getConfig().getSyntheFilePath();
                }
                if (!tempAudioName.toLowerCase().endsWith(".wav")) {
                    tempAudioName = String.format(Locale.getDefault(), "%s%s", tempAudioName, ".wav");
                }
            } else {
                rootFilePath = getConfig().getSyntheFilePath();
                tempAudioName = new String(tokenId).trim() + ".wav";
            }
        }
        try {
            if (null == rootFilePath) {
                rootFilePath = FileHelper.getFilesDir(context) + File.separator + "record";
            }
            audioFile = new File(rootFilePath, tempAudioName);
        } catch (Exception e) {
            audioFile = new File(FileHelper.getFilesDir(context), tempAudioName);
        }
        File audioPath = audioFile.getParentFile();
        if (!audioPath.exists()) {
            boolean isSuccess = audioPath.mkdirs();
            if (!isSuccess) Log.e(TAG, "audio path not exists!");
        }
        return audioFile;
    }

    //初始化资源
    protected void initRes(final Context context, final CoreCreateParam coreCreateParam) {
        // For offline creation, the given resources are prepared at once on the calling thread. A
        // new thread then prepares every other known core type, or all of them when online, and
        // this method does not wait for it.
        if (!coreCreateParam.isOnline()) {
            initRes(coreCreateParam.getNativeResources());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Online creation passes null, so unInitedRes returns a resource for each of its
                // 13 types.
                List<NativeResource> nativeList = coreCreateParam.isOnline() ? null : coreCreateParam.getNativeResources();
                List<NativeResource> unInitedRes = unInitedRes(nativeList);
                initRes(unInitedRes);
            }
        }).start();
    }

    //找出未初始化的离线资源
    private List<NativeResource> unInitedRes(List<NativeResource> nativeResources) {
        // Starts from 13 known core types and removes each type already present in
        // nativeResources. List.remove drops one match per call, so duplicate entries are
        // harmless. Each remaining type becomes a bare NativeResource. When none remain it returns
        // null, and initRes(List) treats null as its full fixed list of 15 zip names.
        List<CoreType> coreTypes = new ArrayList<>();
        coreTypes.add(CoreType.en_word_score);
        coreTypes.add(CoreType.en_sent_score);
        coreTypes.add(CoreType.en_pred_score);
        coreTypes.add(CoreType.cn_word_score);
        coreTypes.add(CoreType.cn_sent_score);
        coreTypes.add(CoreType.en_sent_syn);
        coreTypes.add(CoreType.cn_sent_syn);
        coreTypes.add(CoreType.en_strn_exam);
        coreTypes.add(CoreType.en_scne_exam);
        coreTypes.add(CoreType.en_pqan_exam);
        coreTypes.add(CoreType.en_q3a5_exam);
        coreTypes.add(CoreType.en_pict_exam);
        coreTypes.add(CoreType.en_prtl_exam);

        if (null != nativeResources && !nativeResources.isEmpty()) {
            for (NativeResource nativeRes : nativeResources) {
                coreTypes.remove(nativeRes.getCoreType());
            }
        }

        if (!coreTypes.isEmpty()) {
            nativeResources = new ArrayList<>();
            for (CoreType coreType : coreTypes) {
                NativeResource nativeResource = new NativeResource(coreType);
                nativeResources.add(nativeResource);
            }
        } else {
            nativeResources = null;
        }
        return nativeResources;
    }

    //初始化未初始化的离线资源
    private void initRes(List<NativeResource> nativeResources) {
        // Turns the resources into zip names ("<type>.zip"), or uses a fixed list of 15 for null,
        // and prepares each one under the resource directory. Nothing happens when no resource
        // directory is configured. A zip found on disk is unpacked into a folder named without its
        // extension, replacing any old folder, and then deleted. With no zip, a "db" subfolder of
        // the resource folder has its files moved into the shared db directory and is then
        // removed.
        List<String> unInitedRes = new ArrayList<>();
        if (null == nativeResources) {
            unInitedRes.add("en.word.score.zip");
            unInitedRes.add("en.sent.score.zip");
            unInitedRes.add("en.sent.rec.zip");
            unInitedRes.add("en.pred.exam.zip");
            unInitedRes.add("cn.word.score.zip");
            unInitedRes.add("cn.sent.score.zip");
            unInitedRes.add("en.sent.syn.zip");
            unInitedRes.add("cn.sent.syn.zip");
            unInitedRes.add("en.strn.exam.zip");
            unInitedRes.add("en.scne.exam.zip");
            unInitedRes.add("en.pqan.exam.zip");
            unInitedRes.add("en.q3a5.exam.zip");
            unInitedRes.add("en.oesy.exam.zip");
            unInitedRes.add("en.pict.exam.zip");
            unInitedRes.add("en.prtl.exam.zip");
        } else {
            for (NativeResource nativeResource : nativeResources) {
                // Each core type's getType() string names its zip. A type whose string is
                // "en.word.score" maps to "en.word.score.zip".
                unInitedRes.add(String.format("%s.zip", nativeResource.getCoreType().getType()));
            }
        }

        if (!unInitedRes.isEmpty()) {
            String resDirectory = getConfig().getResDirectory();
            //没有资源目录不初始化
            if (resDirectory != null) {
                File rootFileDir = new File(resDirectory);
                // The shared db directory under the resource root collects db files from every
                // resource folder.
                File dbDir = new File(resDirectory, "db");
                if (!dbDir.exists()) {
                    boolean makeDir = dbDir.mkdirs();
                }
                for (String resFileName : unInitedRes) {
                    File resFile = new File(rootFileDir, resFileName);
                    // The regex strips only the last extension: "en.word.score.zip" gives the
                    // folder "en.word.score".
                    String resDirName = resFileName.replaceAll("\\.[^.]*$", "");
                    File resDir = new File(rootFileDir, resDirName);
                    // A resource unpacked in this call has its db files moved only by a later call
                    // that finds no zip.
                    if (resFile.exists()) {
                        // delete specific file tree
                        if (resDir.exists()) {
                            FileHelper.deldir(resDir);
                        }
                        try {
                            FileHelper.unzip(new FileInputStream(resFile), resDir);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The zip is deleted after unpacking, even when unzip threw.
                        resFile.delete();
                    } else {
                        // listFiles returns null for a missing folder, so a resource with neither
                        // zip nor folder is skipped.
                        File[] files = resDir.listFiles();
                        if (null != files && files.length > 0) {
                            for (File file : files) {
                                if (file.isDirectory() && "db".equals(file.getName())) {
                                    // move db file to db directory
                                    File[] dbFiles = file.listFiles();
                                    for (File dbFile : dbFiles) {
                                        if (dbFile.isFile()) {
                                            // Moved files keep their names, so every resource's db
                                            // files end up side by side in one directory.
                                            dbFile.renameTo(new File(dbDir, dbFile.getName()));
                                        }
                                    }
                                    FileHelper.deldir(file);
                                    // Stops after the db folder, since a directory holds at most
                                    // one entry with that name.
                                    break;
                                }
                            }
                        }
                    }
                }
                // Logged whenever a resource directory is configured, even when no zip or db
                // folder was found.
                Log.d(TAG, "============== native resource ready! ==============");
            }
        }
    }

    //xml转换为资源对象
    private List<Resource> xml2Resources(InputStream inputStream) {
        // Parses a resource description XML into Resource objects. For each of seven tags, from
        // en.word.score to cn.sent.syn, only the first element is read; its version, url and md5
        // children, matched case-insensitively, fill one Resource named after the tag. A missing
        // tag adds nothing. Every vad element adds a Resource named "vad". Any exception stops
        // parsing and returns what was collected so far.
        List<Resource> resources = new ArrayList<>();
        try {
            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            NodeList enWordScoreNodes = document.getElementsByTagName("en.word.score");
            if (null != enWordScoreNodes && enWordScoreNodes.getLength() > 0) {
                Node enWordScoreNode = enWordScoreNodes.item(0);
                String nodeName = enWordScoreNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = enWordScoreNode.getChildNodes();
                // Children with other names, including whitespace text nodes, are ignored. A
                // repeated child overwrites the earlier value.
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            NodeList enSentScoreNodes = document.getElementsByTagName("en.sent.score");
            if (null != enSentScoreNodes && enSentScoreNodes.getLength() > 0) {
                Node enSentScoreNode = enSentScoreNodes.item(0);
                String nodeName = enSentScoreNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = enSentScoreNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            NodeList enPredScoreNodes = document.getElementsByTagName("en.pred.score");
            if (null != enPredScoreNodes && enPredScoreNodes.getLength() > 0) {
                Node enPredScoreNode = enPredScoreNodes.item(0);
                String nodeName = enPredScoreNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = enPredScoreNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            NodeList cnWordScoreNodes = document.getElementsByTagName("cn.word.score");
            if (null != cnWordScoreNodes && cnWordScoreNodes.getLength() > 0) {
                Node cnWordScoreNode = cnWordScoreNodes.item(0);
                String nodeName = cnWordScoreNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = cnWordScoreNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            NodeList cnSentScoreNodes = document.getElementsByTagName("cn.sent.score");
            if (null != cnSentScoreNodes && cnSentScoreNodes.getLength() > 0) {
                Node cnSentScoreNode = cnSentScoreNodes.item(0);
                String nodeName = cnSentScoreNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = cnSentScoreNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            NodeList enSentSynNodes = document.getElementsByTagName("en.sent.syn");
            if (null != enSentSynNodes && enSentSynNodes.getLength() > 0) {
                Node enSentSynNode = enSentSynNodes.item(0);
                String nodeName = enSentSynNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = enSentSynNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            NodeList cnSentSynNodes = document.getElementsByTagName("cn.sent.syn");
            if (null != cnSentSynNodes && cnSentSynNodes.getLength() > 0) {
                Node cnSentSynNode = cnSentSynNodes.item(0);
                String nodeName = cnSentSynNode.getNodeName();
                Resource res = new Resource();
                res.setName(nodeName);
                NodeList childNodes = cnSentSynNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    String childNodeName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if ("version".equalsIgnoreCase(childNodeName)) {
                        res.setVersion(textContent);
                    }
                    if ("url".equalsIgnoreCase(childNodeName)) {
                        res.setUrl(textContent);
                    }
                    if ("md5".equalsIgnoreCase(childNodeName)) {
                        res.setMd5(textContent);
                    }
                }
                resources.add(res);
            }
            // Unlike the tags above, every vad element in document order gets its own Resource,
            // not just the first.
            NodeList vadNodes = document.getElementsByTagName("vad");
            for (int i = 0; i < vadNodes.getLength(); i++) {
                Resource res = new Resource();
                res.setName("vad");
                Node vadNode = vadNodes.item(i);
                String nodeName = vadNode.getNodeName();
                String textContent = vadNode.getTextContent();
                if ("version".equalsIgnoreCase(nodeName)) {
                    res.setVersion(textContent);
                } else if ("url".equalsIgnoreCase(nodeName)) {
                    res.setUrl(textContent);
                } else if ("md5".equalsIgnoreCase(nodeName)) {
                    res.setMd5(textContent);
                }
                resources.add(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * Holder for one resource entry's name, version, url and md5, filled by xml2Resources.
     * toString prints the four fields one per line inside braces.
     */
    private class Resource {
        private String url;
        private String name;
        private String version;
        private String md5;

        public Resource() {

        }

        /**
         * Get the value of url
         *
         * @return the value of url
         */
        public String getUrl() {
            return url;
        }

        /**
         * Set the value of url
         *
         * @param url new value of url
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Get the value of name
         *
         * @return the value of name
         */
        public String getName() {
            return name;
        }

        /**
         * Set the value of name
         *
         * @param name new value of name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Get the value of version
         *
         * @return the value of version
         */
        public String getVersion() {
            return version;
        }

        /**
         * Set the value of version
         *
         * @param version new value of version
         */
        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Get the value of md5
         *
         * @return the value of md5
         */
        public String getMd5() {
            return md5;
        }

        /**
         * Set the value of md5
         *
         * @param md5 new value of md5
         */
        public void setMd5(String md5) {
            this.md5 = md5;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("{\n")
                    .append("\tname:").append(name).append("\n")
                    .append("\tversion:").append(version).append("\n")
                    .append("\turl:").append(url).append("\n")
                    .append("\tmd5:").append(md5).append("\n\n")
                    .append("}").toString();
        }
    }
}
