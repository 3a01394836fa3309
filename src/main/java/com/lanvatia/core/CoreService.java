/*
 * Entry point of a speech SDK, reached through a single lazily created instance, that loads a
 * native engine and runs scoring, redo, synthesis and replay jobs on a shared cached thread pool.
 * initCore must come first: it checks permissions, reads the network state, sets up the
 * application and a connectivity receiver, starts the config and device-id threads, prepares
 * resources, then loads an Engine asynchronously. Each job becomes an Assignment offered to a
 * one-slot queue, so only one job runs at a time. The job's AssignmentRunnable poll override frees
 * that slot again, and CoreExecutor does the actual work.
 */
package com.lanvatia.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.mini.Core;
import com.lanvatia.core.mini.CoreImpl;
import com.lanvatia.cube.AssignType;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.AssignmentRunnable;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.android.NetworkReceiver;
import com.lanvatia.cube.crash.ActivationException;
import com.lanvatia.cube.crash.IllegalParameterException;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.CommonUtil;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.media.AIRecorder;
import com.lanvatia.media.FileRecorder;
import com.lanvatia.media.IRecorder;
import com.lanvatia.media.OnRecordStateListener;
import com.lanvatia.media.OnReplayListener;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 *
 * SDK对外接口类
 *
 */

public final class CoreService {

    /**
     * Request code passed to requestPermissions when an online creation asks only for
     * RECORD_AUDIO; the Activity's permission-result callback can match on it.
     */
    static final int PERMISSION_RECORD_REQUESTCODE = 0;
    /**
     * Request code used when an offline creation asks, in one request, for whichever of
     * RECORD_AUDIO and READ_PHONE_STATE is still missing.
     */
    static final int PERMISSION_PHONE_STATE_REQUESTCODE = 1;
    /**
     * 日志的TAG标签
     */
    private static final String TAG = "CoreService";
    /**
     * Code the Core.Callback reports for a successful engine load; any other code counts as
     * failure, and the callback's first argument is then an ErrorCode.ErrorMsg instead of an
     * Engine.
     */
    private static final int SUCCESS = 0;
    /**
     * 被调用方法的栈偏移
     */
    private int medStackIndex = 2;
    /**
     * CoreService的上下文对象
     */
    private Application application;
    /**
     * The context given to the last initCore. application holds its application context, which the
     * receiver, the config thread and the log thread use.
     */
    private Context context;
    /**
     * 序列号,自动注册序列号
     */
    private volatile String serialNumber;
    /**
     * 设备标识符
     */
    private String deviceId;
    /**
     * 网络状态
     */
    private NetworkReceiver.NetState mNetState;
    /**
     * 网络状态广播接收器
     */
    private NetworkReceiver mReceiver;
    /**
     * 应用程序配置
     */
    private AIConfig mConfig;
    /**
     * 同步阻塞队列
     */
    private LinkedBlockingQueue<Assignment> blockQueue = new LinkedBlockingQueue<>(1);
    /**
     * 序列号队列
     */
    private LinkedBlockingQueue<String> snQueue;
    /**
     * 最后一次拼音查询得到的文本
     */
    private Object lastCnWord;
    /**
     * 上一次拿评测的分数tokenId
     */
    private byte[] lastTokenId;
    /**
     * 上一次评测的启动参数
     */
    private CoreLaunchParam lastLaunchParam;
    /**
     * 是否注册
     */
    private boolean isRegisted;
    /**
     * 线程池
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Built-in recorder that recordStart picks whenever the launch extension gives no audio
     * source.
     */
    private AIRecorder mAIRecorder;
    /**
     * @see com.lanvatia.media.FileRecorder 设置了音频源时使用的文件录音机
     */
    private FileRecorder mFileRecorder;
    /**
     * 设置的录音机对象
     */
    private IRecorder mRecorder;
    /**
     * SDK核心
     */
    private CoreImpl mCoreImpl;
    /**
     * 核心执行器
     */
    private CoreExecutor coreExecutor;
    /**
     * 同步stop
     */
    private boolean isSynchronizedStop;
    /**
     * 获取当前评测音频
     */
    private File lastAudioFile;

    /**
     * Only the Pointer holder calls this, so a single set of recorders, CoreImpl and CoreExecutor
     * backs every call made through getInstance.
     */
    private CoreService() {
        super();
        mAIRecorder = new AIRecorder();
        mFileRecorder = new FileRecorder();
        mCoreImpl = new CoreImpl();
        coreExecutor = new CoreExecutor();
    }

    /**
     * 是否同步停止录音
     *
     * @return boolean
     * @see #setSynchronizedStop(boolean)
     */
    public boolean isSynchronizedStop() {
        return isSynchronizedStop;
    }

    /**
     * 设置是否同步停止录音
     *
     * @param isSynchronizedStop 是否同步停止录音
     * @see #isSynchronizedStop()
     * @see #recordStart(Context, Engine, long, CoreLaunchParam, OnLaunchProcessListener)
     */
    public void setSynchronizedStop(boolean isSynchronizedStop) {
        // The flag reaches a recorder only inside recordStart, so changing it during a recording
        // leaves the running recorder's setting unchanged until the next start.
        this.isSynchronizedStop = isSynchronizedStop;
    }

    /**
     * 获取网络状态
     *
     * @return NetState
     * @see NetworkReceiver.NetState
     * @see ConnectivityManager
     */
    public NetworkReceiver.NetState getNetState() {
        // Lazy first read: while no broadcast or initNet has set mNetState, the active network is
        // queried directly. WIFI and MOBILE results are cached in the field. With no active
        // network or no application the method returns UNKNOWN without caching it, so the next
        // call queries again.
        if (mNetState == null) {
            if (application != null) {
                ConnectivityManager con = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return mNetState = NetworkReceiver.NetState.WIFI;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return mNetState = NetworkReceiver.NetState.MOBILE;
                    }
                } else {
                    return NetworkReceiver.NetState.UNKNOWN;
                }
            } else {
                return NetworkReceiver.NetState.UNKNOWN;
            }
        }
        // Once cached, the value changes only through setNetState, which the receiver registered
        // in registerReceiver calls on each connectivity broadcast.
        return mNetState;
    }

    //初始化NetState
    private void setNetState(NetworkReceiver.NetState mNetState) {
        // Called from initNet and from the receiver's listener; each later broadcast overwrites
        // whatever was stored before.
        this.mNetState = mNetState;
    }

    /**
     * The SDK server that AIConfig names; throws when none is set, so that nothing is fetched.
     */
    String serverHost() throws IOException {
        // ConfigThread and LogUploadThread call this inside their try blocks, so the IOException
        // ends up in their catch-all handlers. ConfigThread then parses whatever config file is
        // already saved, and the log upload for that folder is skipped.
        String host = getConfig().getServerHost();
        if (host == null) {
            throw new IOException("no SDK server set");
        }
        return host;
    }

    /**
     * 获取SDK配置
     *
     * @return AIConfig
     * @see AIConfig
     */
    public AIConfig getConfig() {
        // The first call caches the object AIConfig.getInstance returns; all later reads and
        // writes in this class go to that cached object.
        if (mConfig == null) {
            mConfig = AIConfig.getInstance();
        }
        return mConfig;
    }

    /**
     * 获取录音机对象
     *
     * @return IRecorder
     * @see IRecorder
     * @see #setRecorder(IRecorder)
     */
    public IRecorder getRecorder() {
        return mRecorder;
    }

    /**
     * 设置自定义录音机
     *
     * @param recorder IRecorder
     * @see #getRecorder()
     */
    public void setRecorder(IRecorder recorder) {
        // recordStart itself sets mRecorder to the built-in or the file recorder, so a recorder
        // set here is what getRecorder and setOnRecordStateListener see only until the next
        // recordStart.
        this.mRecorder = recorder;
    }

    /**
     * 获取sdk
     *
     * @return CoreService
     */
    public static CoreService getInstance() {
        // Pointer's static field is initialised the first time Pointer is touched, which happens
        // here, so the instance is built on the first getInstance and the JVM's
        // class-initialisation locking lets that creation run only once.
        return Pointer.instance;
    }

    //==================================配置相关========start==========================================

    /**
     * 设置是否提升评分
     *
     * @param openImproveScore true为提升评分
     */
    public void setImproveScore(boolean openImproveScore) {
        // Writes the improve-score flag straight into the cached AIConfig, so it takes effect
        // wherever that flag is read afterwards.
        getConfig().setImproveScore(openImproveScore);
    }

    /**
     * 设置录音机状态变更的回调
     *
     * @param onRecordStateListener OnRecordStateListener
     * @see OnRecordStateListener
     */
    public void setOnRecordStateListener(OnRecordStateListener onRecordStateListener) {
        // Does nothing while no recorder has been chosen yet. recordStart calls this after
        // choosing its recorder, so the listener lands on the recorder actually used; a null
        // listener is passed on unchanged.
        if (mRecorder != null) {
            mRecorder.setOnRecordStateListener(onRecordStateListener);
        }
    }

    //==================================配置相关========end==========================================

    /**
     * 设置最后一次拼音查询得到的文本
     *
     * @param lastCnWord Object
     */
    public void setLastCnWord(Object lastCnWord) {
        // Holds a String after a successful V1 pinyin lookup and the parsed origin JSONObject
        // after V2, which is why the type is Object.
        this.lastCnWord = lastCnWord;
    }

    /**
     * 获取最后一次拼音查询得到的文本
     *
     * @return Object
     */
    public Object getLastCnWord() {
        return this.lastCnWord;
    }

    /**
     * 获取上次评测的标识
     *
     * @return byte[]
     * @see #recordRedo(Context, Engine, OnLaunchProcessListener)
     */
    public byte[] getLastTokenId() {
        return lastTokenId;
    }

    /**
     * 设置tokenId
     *
     * @param lastTokenId byte[]
     */
    public void setLastTokenId(byte[] lastTokenId) {
        // recordRedo does nothing while this is null, and its runnable reads the value again when
        // it runs rather than at submission.
        this.lastTokenId = lastTokenId;
    }

    /**
     * 获取最后一次评测的启动器参数
     *
     * @return CoreLaunchParam
     * @see CoreLaunchParam
     */
    public CoreLaunchParam getLastLaunchParam() {
        return lastLaunchParam;
    }

    /**
     * 设置最后一次评测的启动器参数
     *
     * @param lastLaunchParam CoreLaunchParam
     */
    public void setLastLaunchParam(CoreLaunchParam lastLaunchParam) {
        // recordRedo builds its redo Assignment from this value, so it has to describe the same
        // evaluation as the stored token id.
        this.lastLaunchParam = lastLaunchParam;
    }

    /**
     * Non-blocking add to the one-slot queue: it returns false at once when another assignment
     * still holds the slot, and every caller turns that into error 900000. The frame at
     * medStackIndex of the current stack supplies class, method, file and line for the debug log.
     */
    private boolean offerAssignment(Assignment assignment) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.debug(null, msg.append(" " + assignment + " offered.").toString());
        return blockQueue.offer(assignment);
    }

    /**
     * Removes whatever heads the queue without waiting (null when it is empty), freeing the slot
     * for the next offer. Only the poll overrides of the AssignmentRunnables built in this class
     * call it.
     */
    private void pollAssignment() {
        Assignment assignment = blockQueue.poll();
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.debug(null, msg.append(" " + assignment + " polled.").toString());
    }

    /**
     * 获取当前正在运行任务
     *
     * @return Assignment
     */
    public Assignment peekAssignment() {
        // Returns the assignment that holds the slot, or null when idle, without removing it.
        return blockQueue.peek();
    }

    //==================================NetWork相关========start==========================================

    private void initNet(Context context) {
        // Seeds mNetState during initCore. Unlike getNetState, a missing network is stored as
        // UNKNOWN, so getNetState returns UNKNOWN from the field until a broadcast replaces it.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                setNetState(NetworkReceiver.NetState.WIFI);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                setNetState(NetworkReceiver.NetState.MOBILE);
            }
        } else {
            setNetState(NetworkReceiver.NetState.UNKNOWN);
        }
    }
    //==================================NetWork相关========end==========================================

    //==================================SDK相关========start==========================================

    /**
     * SDK初始化
     *
     * @param context             Context
     * @param initializeSerialNum boolean
     * @see #initCore(Context, CoreCreateParam, OnCreateProcessListener)
     */
    private void initSDK(Context context, boolean initializeSerialNum) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // The application context is kept for long-lived work (receiver, config file, logs), and
        // the given context is stored separately. registerReceiver checks application, so both
        // assignments have to come before it.
        application = (Application) context.getApplicationContext();
        this.context = context;
        registerReceiver(application);
        // Publishes the log file path through a static SDKControl field so that logging code
        // outside this class can find it; it relies on application being set just above.
        SDKControl.lOG_FILE_PATH = FileHelper.getLogFile(application).getAbsolutePath();
        // The device id is fetched on its own thread so that initCore does not wait for it; the
        // value getDeviceId returns is not kept here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (initializeSerialNum) {
                }
                getDeviceId(application);
            }
        }).start();
        // Downloads and applies the remote log settings in the background; initCore does not wait
        // for it.
        new ConfigThread().start();
    }

    private void initRes(Context context, CoreCreateParam ccp) {
        // Resource setup runs on the calling thread and finishes before the engine load is
        // submitted.
        coreExecutor.initRes(context, ccp);
    }

    private void checkPermission(Context context, CoreCreateParam ccp) {
        // Runtime permissions exist only from API 23; on older versions nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            // Online creation needs only the microphone, while the offline branch also checks
            // READ_PHONE_STATE. Requests are made only when the context is an Activity. The user's
            // answer arrives later in that Activity, so initCore carries on without it.
            if (ccp.isOnline()) {
                boolean has = PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (!has && context instanceof Activity) {
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    ((Activity) context).requestPermissions(permissions, PERMISSION_RECORD_REQUESTCODE);
                }
            } else {
                boolean has_record = (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
                boolean has_phone_state = (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
                // Collects only the permissions still missing, so an app that already holds both
                // sees no dialog. For example, with only READ_PHONE_STATE missing the request has
                // one element and uses PERMISSION_PHONE_STATE_REQUESTCODE.
                List<String> p2r = new ArrayList<>();
                if (!has_record) {
                    p2r.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!has_phone_state) {
                    p2r.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (!p2r.isEmpty() && context instanceof Activity) {
                    String[] permissions = p2r.toArray(new String[p2r.size()]);
                    ((Activity) context).requestPermissions(permissions, PERMISSION_PHONE_STATE_REQUESTCODE);
                }
            }
        }
    }

    /**
     * 创建 {@link Engine }
     *
     * @param context                  Context
     * @param ccp                      CoreCreateParam
     * @param onCreateProcessListener OnCreateProcessListener
     * @see CoreService#getInstance()
     * @see #recordStart(Context, Engine, CoreLaunchParam, OnLaunchProcessListener) 开始录音
     * @see #recordStop(Engine) 停止录音并获取结果
     * @see #recordRedo(Context, Engine, OnLaunchProcessListener) 重新拿评测结果, 不用再录一次音
     * @see #synthStart(Context, Engine, long, CoreLaunchParam, OnSyntheProcessListener) 合成
     * @see #synthStop(Engine) 停止合成
     * @see #replayStart(Context, File, OnReplayListener) 回放评测和合成的音频
     * @see AssignmentRunnable
     * @see CoreExecutor
     */
    public void initCore(final Context context, final CoreCreateParam ccp, final OnCreateProcessListener onCreateProcessListener) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // A null context, param or listener makes these throw IllegalParameterException with codes
        // 912010 to 912012 before any state is touched.
        assertEmptyParameters(context, ErrorCode.getErrorMsg(912010, 2));
        assertEmptyParameters(ccp, ErrorCode.getErrorMsg(912011, 2));
        assertEmptyParameters(onCreateProcessListener, ErrorCode.getErrorMsg(912012, 2));
        // The order matters: permissions are requested, network state is seeded, application and
        // receiver are set in initSDK, and resources are prepared, all before the load is queued,
        // because the load runs on the pool and may start at once.
        checkPermission(context, ccp);
        initNet(context);
        // An offline creation (isOnline false) passes true as the serial-number flag.
        initSDK(context, (!ccp.isOnline()));
        initRes(context, ccp);
        msg = new StringBuilder();
        lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.debug(null, msg.append(" load engine task submitted.").toString());
        // The load runs on the pool, so initCore returns before the engine exists. The listener is
        // called later from a pool thread, not from the caller's thread.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                mCoreImpl.load(context, ccp, new Core.Callback() {
                    @Override
                    public void callback(int code, Object... args) {
                        StringBuilder msg = new StringBuilder();
                        if (code == SUCCESS) {
                            // Emptying the slot here means an assignment left over from an earlier
                            // engine cannot make the next offer fail with 900000.
                            blockQueue.clear();//引擎创建成功后清除旧任务
                            // On success args[0] is the Engine passed to onCompletion; on failure
                            // args[0] is cast to ErrorCode.ErrorMsg and passed to onError.
                            Engine engine = (Engine) args[0];
                            onCreateProcessListener.onCompletion(code, engine);
                            int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                            LoggerHelper.debug(null, msg.append(" load engine successed, engine pointer is " + engine.getPointer()).toString());
                        } else {
                            ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg) args[0];
                            onCreateProcessListener.onError(code, errorMsg);
                            int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                            LoggerHelper.error(null, msg.append(" load engine failed").toString());
                        }
                    }
                });
            }
        });
    }

    //==================================评测录音相关========start==========================================
    public void recordStart(Context context, Engine engine, CoreLaunchParam clp,
                            OnLaunchProcessListener onLaunchProcessListener) {
        // The shorter overloads fill in defaults: duration 0, meaning estimate from the reference
        // text, plus a null record-state listener and a null launch extension, whichever they
        // leave out.
        recordStart(context, engine, 0, clp, onLaunchProcessListener, null, null);
    }

    public void recordStart(Context context, Engine engine, CoreLaunchParam clp,
                            OnLaunchProcessListener onLaunchProcessListener, LaunchExtension extension) {
        recordStart(context, engine, 0, clp, onLaunchProcessListener, null, extension);
    }

    public void recordStart(Context context, Engine engine, CoreLaunchParam clp,
                            OnLaunchProcessListener onLaunchProcessListener, OnRecordStateListener onRecordStateListener) {
        recordStart(context, engine, 0, clp, onLaunchProcessListener, onRecordStateListener, null);
    }

    public void recordStart(Context context, Engine engine, long duration,
                            CoreLaunchParam clp, OnLaunchProcessListener onLaunchProcessListener) {
        recordStart(context, engine, duration, clp, onLaunchProcessListener, null, null);
    }

    public void recordStart(Context context, Engine engine, long duration,
                            CoreLaunchParam clp, OnLaunchProcessListener onLaunchProcessListener, LaunchExtension extension) {
        recordStart(context, engine, duration, clp, onLaunchProcessListener, null, extension);
    }

    public void recordStart(Context context, Engine engine, long duration,
                            CoreLaunchParam clp, OnLaunchProcessListener onLaunchProcessListener, OnRecordStateListener onRecordStateListener) {
        recordStart(context, engine, duration, clp, onLaunchProcessListener, onRecordStateListener, null);
    }

    /**
     * 开始录音评测
     *
     * @param context                 上下文对象
     * @param engine                  Engine
     * @param duration                录制时长(单位ms), 为0时自动计算
     * @param clp                     评测启动器参数
     * @param onLaunchProcessListener 评测过程回调
     * @param onRecordStateListener   录音机状态回调
     * @param launchExtension         启动扩展, 设置了音频源时使用文件录音机
     * @see #setRecorder(IRecorder)         设置自定义录音机
     * @see #getRecorder()                  获取录音机
     */
    public void recordStart(Context context, Engine engine, long duration,
                            CoreLaunchParam clp, OnLaunchProcessListener onLaunchProcessListener,
                            OnRecordStateListener onRecordStateListener, LaunchExtension launchExtension) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // A null context, engine, param or listener throws IllegalParameterException (922010 to
        // 922013); the record-state listener and the extension may be null.
        assertEmptyParameters(context, ErrorCode.getErrorMsg(922010, 2));
        assertEmptyParameters(engine, ErrorCode.getErrorMsg(922011, 2));
        assertEmptyParameters(clp, ErrorCode.getErrorMsg(922012, 2));
        assertEmptyParameters(onLaunchProcessListener, ErrorCode.getErrorMsg(922013, 2));
        // For an offline engine that still has no serial number, the call waits up to 15 000 ms
        // for a value on snQueue, which getSerialNumber fills after a registration attempt. The
        // polled value is discarded and the method carries on either way; an interrupt only prints
        // its stack trace.
        if (!engine.isOnline() && getSerialNumber(context) == null && snQueue != null) {
            try {
                snQueue.poll(15000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // An invalid engine is reported through onError with 922014, and no assignment is created,
        // so the slot stays free.
        if (!engine.isValid()) {
            msg = new StringBuilder();
            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.debug(null, msg.append(" engine invalid, record cannot start.").toString());
            onLaunchProcessListener.onError(922014, ErrorCode.getErrorMsg(922014, 2));
        } else {
            long recordDuration = duration;
            // An audio source in the extension switches to the file recorder with an unlimited
            // duration and skips onBeforeLaunch. Otherwise the built-in recorder is used, and the
            // resolved duration is reported to the listener before launch.
            if (launchExtension != null && launchExtension.getAudioSource() != null) {
                mRecorder = mFileRecorder;
                recordDuration = Long.MAX_VALUE;
            } else {
                String teXt = clp.getRefText();
                // Duration 0 means estimate: 600 ms per word plus 2000 ms, so a 5-word reference
                // text gives 5 × 600 + 2000 = 5000 ms. With no reference text, recording is
                // unbounded (Long.MAX_VALUE). A nonzero duration is used as given.
                if (recordDuration == 0L) {//如果录音时长没有设置,自动计算
                    if (teXt == null) {
                        recordDuration = Long.MAX_VALUE;
                    } else {
                        //按字数估算录音时长
                        recordDuration = CommonUtil.getWordCount(teXt) * 600L + 2000L;
                    }
                }
                onLaunchProcessListener.onBeforeLaunch(recordDuration);
                if (getConfig().isAndroidDebug()) {
                    Log.d(TAG, "record duration callback " + recordDuration + "ms");
                }
                mRecorder = mAIRecorder;
            }
            // The assignment takes the engine, param, start time and resolved duration. The
            // listener and recorder are attached before the offer, so the assignment is complete
            // once it sits in the queue.
            Assignment assignment = new Assignment(AssignType.score, engine, clp, new Date(), recordDuration);
            assignment.setOnLaunchProcessListener(onLaunchProcessListener);
            setOnRecordStateListener(onRecordStateListener);
            // Copies the current synchronized-stop flag into the recorder chosen above.
            mRecorder.setSynchronizedStop(isSynchronizedStop);
            assignment.setRecorder(mRecorder);
            Log.d(TAG, "create assignment " + assignment);
            // prepare runs only after the assignment has won the slot, and the runnable's poll
            // override is what gives the slot back afterwards.
            if (offerAssignment(assignment)) {
                if (AIConfig.getInstance().isAndroidDebug()) {
                    Log.d(TAG, "submit score assignment " + assignment);
                }
                assignment.prepare();
                msg = new StringBuilder();
                lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                LoggerHelper.debug(null, msg.append("record assignment task submitted, assignment is " + assignment).toString());
                // The anonymous runnable reads mRecorder and lastAudioFile as fields of this
                // instance when it runs, not values captured at submission.
                executorService.submit(new AssignmentRunnable(assignment, engine) {
                    @Override
                    public void poll() {
                        if (AIConfig.getInstance().isAndroidDebug()) {
                            Log.d(TAG, "finish assignment " + peekAssignment());
                        }
                        pollAssignment();
                        StringBuilder msg = new StringBuilder();
                        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.debug(null, msg.append(" record assignment polled, assignment is " + getAssignment()).toString());
                    }

                    @Override
                    public void run() {
                        StringBuilder msg = new StringBuilder();
                        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.debug(null, msg.append(" record assignment runnable runing, assignment is " + getAssignment()).toString());
                        // After the executor's recordStart returns, the assignment's record file
                        // is remembered so that replayStart(Context, OnReplayListener) can play
                        // it. Without a record file, the previous lastAudioFile stays in place.
                        coreExecutor.recordStart(context, getEngine(), clp, onLaunchProcessListener, mRecorder, launchExtension);
                        if (getAssignment() != null) {
                            RecordFile recordFile = getAssignment().getRecordFile();
                            if (recordFile != null) {
                                lastAudioFile = recordFile.getRecordFile();
                            }
                        }
                    }
                });
            } else {
                // A busy slot gives the caller 900000, and the assignment that never entered the
                // queue is finished.
                if (AIConfig.getInstance().isAndroidDebug()) {
                    Log.e(TAG, "record assignment offer failed! assignment in " + blockQueue.peek()
                            + " engine " + engine.isRunning() + " recorder " + mRecorder.isRunning());
                }
                msg = new StringBuilder();
                lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                LoggerHelper.warn(null, msg.append(" assignment offer failed, record cannot start.").toString());
                onLaunchProcessListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
                assignment.finish();
            }
        }
    }

    /**
     * Scores the last evaluation again without recording, using lastTokenId and lastLaunchParam.
     * With no token id it returns silently and never calls the listener. Unlike recordStart there
     * are no argument checks, and a null listener is tolerated on the busy-slot path.
     */
    public void recordRedo(final Context context, final Engine engine, final OnLaunchProcessListener onLaunchProcessListener) {
        byte[] tokenId = getLastTokenId();
        if (tokenId != null) {
            Assignment assignment = new Assignment(AssignType.redo, engine, getLastLaunchParam());
            assignment.setOnLaunchProcessListener(onLaunchProcessListener);
            if (offerAssignment(assignment)) {
                if (AIConfig.getInstance().isAndroidDebug()) {
                    Log.d(TAG, "submit redo assignment " + assignment);
                }
                executorService.submit(new AssignmentRunnable(assignment, engine) {
                    @Override
                    public void poll() {
                        if (AIConfig.getInstance().isAndroidDebug()) {
                            Log.d(TAG, "finish redo assignment " + peekAssignment());
                        }
                        pollAssignment();
                    }

                    @Override
                    public void run() {
                        // The token id is read again here when the pool runs the job, so a
                        // setLastTokenId between submission and execution changes what is scored.
                        coreExecutor.recordRedo(context, engine, getLastTokenId(), onLaunchProcessListener);
                    }
                });
            } else {
                if (AIConfig.getInstance().isAndroidDebug()) {
                    Log.e(TAG, "redo assignment offer failed! assignment in " + blockQueue.peek()
                            + " engine " + engine.isRunning() + " recorder " + mRecorder.isRunning());
                }
                if (onLaunchProcessListener != null) {
                    onLaunchProcessListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
                }
                assignment.finish();
            }
        }
    }

    /**
     * 停止录音
     *
     * @param engine 当前评测的引擎
     * @return errorNo:-1 停止失败
     */
    public int recordStop(Engine engine) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // Stopping runs directly on the caller's thread and does not use the slot. -1 from the
        // executor is logged as a failure, and every value is returned unchanged.
        int errorNo = coreExecutor.recordStop(engine);
        if (-1 == errorNo) {
            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            msg = new StringBuilder();
            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.warn(null, msg.append(" record stop failed, engine is " + engine).toString());
            Log.e(TAG, "record stop failed");
        }
        return errorNo;
    }

    //==================================评测录音相关==========end==========================================

    /**
     * 回放评测的音频文件
     *
     * @param context          Context
     * @param onReplayListener OnReplayListener
     * @see #recordStart(Context, Engine, long, CoreLaunchParam, OnLaunchProcessListener)
     */
    public void replayStart(Context context, OnReplayListener onReplayListener) {
        // Plays the file kept by the last recordStart. If no recording has produced a file yet,
        // lastAudioFile is null and the File overload throws IllegalParameterException with
        // 940011.
        replayStart(context, lastAudioFile, onReplayListener);
    }

    /**
     * 回放评测的音频文件
     *
     * @param context          Context
     * @param audioFileName    String 音频文件名(不含扩展名)
     * @param onReplayListener OnReplayListener
     */
    public void replayStart(Context context, String audioFileName, OnReplayListener onReplayListener) {
        // Null or empty names are ignored. The name gets .mp3 appended and is looked up in the
        // configured record path, or in a record folder under the files dir when none is
        // configured, so name abc resolves to record/abc.mp3 there. If that directory does not
        // exist nothing happens and the listener is never called.
        if (audioFileName != null && !"".equals(audioFileName)) {
            String audioFilePath = getConfig().getRecordFilePath();
            audioFileName = audioFileName + ".mp3";
            if (audioFilePath == null) {
                audioFilePath = FileHelper.getFilesDir(context)
                        + File.separator + "record";
            }
            if (audioFilePath != null && !"".equals(audioFilePath)) {
                File audioFileDir = new File(audioFilePath);
                if (audioFileDir != null && audioFileDir.exists()) {
                    File audioFile = new File(audioFileDir, audioFileName);
                    replayStart(context, audioFile, onReplayListener);
                }
            }
        }
    }

    /**
     * 回放评测的音频文件
     *
     * @param context          上下文
     * @param audioFile        File .mp3文件
     * @param onReplayListener OnReplayListener
     * @see #replayStop() 停止回放
     */
    public void replayStart(Context context, File audioFile, OnReplayListener onReplayListener) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // Null arguments throw IllegalParameterException (940010 to 940012). A missing file is
        // reported through onError with 940013 without touching the slot.
        assertEmptyParameters(context, ErrorCode.getErrorMsg(940010, 2));
        assertEmptyParameters(audioFile, ErrorCode.getErrorMsg(940011, 2));
        assertEmptyParameters(onReplayListener, ErrorCode.getErrorMsg(940012, 2));
        if (!audioFile.exists()) {
            msg = new StringBuilder();
            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.warn(null, msg.append(" replay assignment audio file not exist! replay cannot start.").toString());
            onReplayListener.onError(940013, ErrorCode.getErrorMsg(940013, 2));
        } else {
            // Replay has no engine and no time limit. It competes for the same single slot as
            // recording and synthesis, so it cannot start while one of them holds the slot.
            Assignment assignment = new Assignment(AssignType.play, new Date(), Long.MAX_VALUE);
            assignment.setOnReplayListener(onReplayListener);
            if (AIConfig.getInstance().isAndroidDebug()) {
                Log.d(TAG, "create replay assignment " + assignment);
            }
            if (!offerAssignment(assignment)) {
                if (AIConfig.getInstance().isAndroidDebug()) {
                    Log.e(TAG, "replay assignment offer failed! assignment in " + blockQueue.peek());
                }
                msg = new StringBuilder();
                lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                LoggerHelper.error(null, msg.append(" replay assignment offer failed, replay cannot start.").toString());
                onReplayListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
                // A rejected replay is ended with finish2, while the record, redo and synth paths
                // use finish.
                assignment.finish2();
            } else {
                msg = new StringBuilder();
                lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                LoggerHelper.debug(null, msg.append(" replay assignment task submitted.").toString());
                // The replay runnable is built without an engine; its poll override logs the
                // assignment and then frees the slot for the next job.
                executorService.submit(new AssignmentRunnable(assignment) {
                    @Override
                    public void poll() {
                        if (AIConfig.getInstance().isAndroidDebug()) {
                            Log.i(TAG, "replay assignment runnable poll " + peekAssignment());
                        }
                        StringBuilder msg = new StringBuilder();
                        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.warn(null, msg.append(" replay assignment polled, assignment is " + getAssignment()).toString());
                        pollAssignment();
                    }

                    @Override
                    public void run() {
                        if (AIConfig.getInstance().isAndroidDebug()) {
                            Log.i(TAG, "replay assignment runnable run");
                        }
                        StringBuilder msg = new StringBuilder();
                        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.debug(null, msg.append(" replay assignment runnable runing, assignment is " + getAssignment()).toString());
                        coreExecutor.replayStart(context, audioFile, onReplayListener);
                    }
                });
            }
        }
    }

    /**
     * 停止回放
     *
     * @see #replayStart(Context, File, OnReplayListener) 回放
     */
    public int replayStop() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());


        // Like recordStop, this runs on the caller's thread without the slot; -1 is logged as a
        // failure, and the code is returned unchanged.
        int errorNo = coreExecutor.replayStop();
        if (-1 == errorNo) {
            msg = new StringBuilder();
            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.warn(null, msg.append(" replay stop failed.").toString());
        }
        return errorNo;
    }

    //==================================合成相关========start==========================================

    public void synthStart(final Context context, final Engine engine, CoreLaunchParam clp,
                           OnSyntheProcessListener onSyntheProcessListener) {
        // Without a duration the synth overloads pass -1 and no launch extension; nothing is
        // estimated from the text here, unlike recordStart.
        synthStart(context, engine, -1, clp, onSyntheProcessListener);
    }

    public void synthStart(final Context context, final Engine engine, long recordDuration,
                           CoreLaunchParam clp, OnSyntheProcessListener onSyntheProcessListener) {
        synthStart(context, engine, recordDuration, clp, onSyntheProcessListener, null);
    }

    public void synthStart(final Context context, final Engine engine, long recordDuration,
                           final CoreLaunchParam clp, final OnSyntheProcessListener onSyntheProcessListener, final LaunchExtension launchExtension) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // Null arguments throw IllegalParameterException with 932010 to 932013, and an invalid
        // engine is reported through onError with 932014 before any assignment exists.
        assertEmptyParameters(context, ErrorCode.getErrorMsg(932010, 2));
        assertEmptyParameters(engine, ErrorCode.getErrorMsg(932011, 2));
        assertEmptyParameters(clp, ErrorCode.getErrorMsg(932012, 2));
        assertEmptyParameters(onSyntheProcessListener, ErrorCode.getErrorMsg(932013, 2));
        if (!engine.isValid()) {
            lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            msg = new StringBuilder();
            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.error(null, msg.append("  engine invalid, syn cannot start.").toString());
            onSyntheProcessListener.onError(932014, ErrorCode.getErrorMsg(932014, 2));
        } else {
            // The duration goes into the assignment unchanged, so the -1 from the shorter
            // overloads reaches it as is.
            final Assignment assignment = new Assignment(AssignType.syn, engine, clp, new Date(), recordDuration);
            assignment.setOnSyntheProcessListener(onSyntheProcessListener);
            Log.d(TAG, "create synth assignment " + assignment);
            // Same one-slot rule as recording: on success the assignment is prepared and run on
            // the pool, and on failure the listener gets 900000 and the assignment is finished.
            if (offerAssignment(assignment)) {
                if (AIConfig.getInstance().isAndroidDebug()) {
                    Log.d(TAG, "submit syn assignment " + assignment);
                }
                assignment.prepare();
                lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                msg = new StringBuilder();
                msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                LoggerHelper.debug(null, msg.append("  syn assignment task submitted.").toString());
                executorService.submit(new AssignmentRunnable(assignment) {
                    @Override
                    public void poll() {
                        Log.i(TAG, "synth assignment runnable poll " + peekAssignment());
                        StringBuilder msg = new StringBuilder();
                        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.warn(null, msg.append("  syn assignment polled, assignment is " + getAssignment()).toString());
                        pollAssignment();
                    }

                    @Override
                    public void run() {
                        Log.i(TAG, "synth assignment runnable run");
                        StringBuilder msg = new StringBuilder();
                        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                        LoggerHelper.debug(null, msg.append("  syn assignment runnable running, assignment is " + getAssignment()).toString());
                        coreExecutor.synthStart(context, engine, clp, onSyntheProcessListener, launchExtension);
                    }
                });
            } else {
                Log.e(TAG, "synth assignment offer failed");
                msg = new StringBuilder();
                lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
                LoggerHelper.error(null, msg.append("  synth assignment offer failed, syn cannot start.").toString());
                onSyntheProcessListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
                assignment.finish();
            }
        }
    }

    /**
     * Runs on the caller's thread and returns whatever the executor reports, without the failure
     * logging that recordStop adds.
     */
    public int synthStop(Engine engine) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        return coreExecutor.synthStop(engine);
    }

    //==================================合成相关==========end==========================================

    /**
     * 获取下载资源列表
     *
     * @return List<NativeResource>
     * @see NativeResource
     * @see #getNativeEntity(NativeResource, OnNativeDownloadListener) 下载单个资源
     */
    public List<NativeResource> getNativeEntityList() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // Delegates directly to the executor without slot or argument checks.
        return coreExecutor.getNativeEntityList();
    }

    /**
     * 获取单个本地资源
     *
     * @param config                    NativeResource
     * @param onNativeDownloadListener OnNativeDownloadListener
     * @return NativeResource
     * @see #getNativeEntityList()
     */
    public NativeResource getNativeEntity(final NativeResource config, OnNativeDownloadListener onNativeDownloadListener) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // Passes the resource and listener straight to the executor and returns whatever it gives
        // back.
        return coreExecutor.getNativeEntity(config, onNativeDownloadListener);
    }

    /**
     * 获取SDK版本
     *
     * @return String
     */
    public String getSdkVersion() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // The result is the native engine version, a hash, then the fixed Android part and
        // protocol: a native version V gives V#1.0.7. If the native JSON has no version, the first
        // part is the text null.
        String androidVersion = "1.0";
        String aiengineVersion = getCommonSDKVersion();
        String protocol = "7";
        return String.format("%s#%s.%s", aiengineVersion, androidVersion, protocol);
    }

    /**
     * 激活
     *
     * @param context            Context
     * @param activationCallback ActivationCallback
     */
    public synchronized void accessActivation(final Context context, final ActivationCallback activationCallback) {
        // Validation runs on the caller's thread: IllegalParameterException for a null context or
        // callback, and ActivationException when the config has no app key or secret key.
        // Activation itself runs later on the pool and reports through the callback, outside this
        // method's lock.
        if (context == null || activationCallback == null) {
            throw new IllegalParameterException("Context or ActivationCallback null." , null);
        } else if (getConfig().getAppKey() == null) {
            throw new ActivationException("ak is null.");
        } else if (getConfig().getSecretKey() == null) {
            throw new ActivationException("sk is null.");
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                coreExecutor.accessActivation(context, activationCallback);
            }
        });
    }

    /**
     * 获取设备的序列号
     *
     * @param context Context
     * @return String
     */
    public synchronized String getSerialNumber(Context context) {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder msg = new StringBuilder();
        msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
        LoggerHelper.info(null, msg.append(" " + method + " invokes.").toString());
        // A null context falls back to the application stored by initCore, which is itself null
        // before initCore.
        if (context == null) {
            context = application;
        }
        // Lookup order: the in-memory value, then the serial_number file in the files dir, then a
        // fresh registration. The method is synchronized, so concurrent callers wait for one
        // another, and later callers see the stored field.
        if (serialNumber != null) {//注册成功
            return serialNumber;
        } else {
            File file = null;
            // A NullPointerException while building the path is printed, and file stays null,
            // which sends control to registration.
            try {
                file = new File(FileHelper.getFilesDir(context), "serial_number");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (file != null && file.exists()) {//文件中存在序列号
                try {
                    // A read failure leaves serialNumber null, and null is returned without trying
                    // registration.
                    serialNumber = FileHelper.readFileAsString(file);
                } catch (IOException e) {
                    //读取失败时序列号可能为空
                }
                return serialNumber;
            } else {
                // The one-slot queue is created on the first registration and cleared, so it holds
                // only this attempt's outcome. An empty string stands for a failed registration
                // because the queue cannot hold null.
                if (snQueue == null) {
                    snQueue = new LinkedBlockingQueue<>(1);
                }
                snQueue.clear();
                serialNumber = registerSerialNumber(context);
                String offerValue = serialNumber == null ? "" : serialNumber;
                try {//sn是否注册成功
                    // The offer waits up to 1000 ms for space, and the value ends recordStart's 15
                    // s wait. Only a non-null serial is written to the file, so a failed attempt
                    // registers again on the next call.
                    snQueue.offer(offerValue, 1000L, TimeUnit.MILLISECONDS);
                    if (serialNumber != null) {//注册得到的sn
                        FileHelper.writeFileAsString(file, serialNumber);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return serialNumber;
            }
        }
    }

    /**
     * 获取汉字的注音
     *
     * @param word     String
     * @param callback PhoneticCallback
     * @see #getChinesePhonetic(String)
     */
    public void getChinesePhonetic(final String word, final PhoneticCallback callback) {
        // Runs the blocking lookup on the pool and hands the word and its result to the callback
        // from a pool thread; with a null callback nothing is computed.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.callback(word, getChinesePhonetic(word));
                }
            }
        });
    }

    /**
     * Uses the V2 lookup with local fallback. The caller blocks until the pool task ends, which
     * can take up to the connect timeout plus the read timeout from the config, plus a local
     * conversion.
     */
    public String getChinesePhonetic(String word) {
        return getChinesePhonetic_V2(word);
    }

    /**
     * 通过网络接口获取中文拼音, 失败时本地转换
     *
     * @param chinese String
     * @return String
     */
    private String getChinesePhonetic_V1(final String chinese) {
        // Returns null for null or empty input. Otherwise the lookup runs as a pool task, and this
        // thread waits on its Future.
        String result = null;
        if (chinese != null && !"".equals(chinese)) {
            Future<String> future = executorService.submit(new Callable<String>() {
                @Override
                public String call() {
                    HttpURLConnection conn = null;
                    // ret starts as the raw input, so every fallback path below converts or
                    // returns the caller's own text.
                    String ret = chinese;
                    try {
                        try {
                            String cn = chinese;
                            // Whitespace is stripped before sending, and the same stripping runs
                            // before each local conversion.
                            cn = cn.replaceAll("\\s", "");
                            URL url = new URL("http://api.speech-cloud.example/v1/cnword2pinyin");
                            conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestMethod("POST");
                            // Both the connect timeout and the read timeout come from the config's
                            // translate timeout.
                            conn.setConnectTimeout(getConfig().getTranslateTimeout());
                            conn.setReadTimeout(getConfig().getTranslateTimeout());
                            // The text is sent Base64-encoded (platform default charset, no line
                            // breaks) as a form field, with a second field naming the encoding.
                            String text_encoded = Base64.encodeToString(cn.getBytes(), Base64.NO_WRAP);
                            String paramValue = String.format("word=%s&encode=utf-8", text_encoded);
                            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                            wr.writeBytes(paramValue);
                            wr.flush();
                            wr.close();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder builder = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            JSONObject jsonRet = new JSONObject(builder.toString());
                            // Only an error object whose errno is 0 counts as success. Then a
                            // non-empty data.cn becomes lastCnWord, and data.pinyin is returned as
                            // is. Any other shape, or an exception inside, falls through to local
                            // conversion.
                            if (jsonRet.has("error")) {
                                try {
                                    Object error = jsonRet.get("error");
                                    if (error instanceof JSONObject) {
                                        if (((JSONObject) error).getInt("errno") == 0) {
                                            String cn0 = jsonRet.getJSONObject("data").getString("cn");
                                            if (cn0 != null && !"".equals(cn0)) {
                                                setLastCnWord(cn0);
                                            }
                                            ret = jsonRet.getJSONObject("data").getString("pinyin");
                                            return ret;
                                        }
                                    }
                                } catch (Exception e0) {
                                    e0.printStackTrace();
                                }
                            }
                            ret = ret.replaceAll("\\s", "");
                            // Local conversion: PinyinHelper turns each character into pinyin with
                            // tone digits, separated by single spaces, so 你好 becomes ni3 hao3.
                            ret = PinyinHelper.convertToPinyinString(ret, " ", PinyinFormat.WITH_TONE_NUMBER);
                            return ret;
                        } catch (Exception e2) {
                            //请求或转换失败时改用本地转换
                        }
                        // Reached when the request, the parsing or the first local conversion
                        // throws. If this conversion fails as well, the whitespace-stripped input
                        // is returned.
                        try {
                            ret = ret.replaceAll("\\s", "");
                            ret = PinyinHelper.convertToPinyinString(ret, " ", PinyinFormat.WITH_TONE_NUMBER);
                        } catch (PinyinException e1) {
                            e1.printStackTrace();
                        }
                        return ret;
                    } finally {
                        // The finally block releases the connection on every return path.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            });
            try {
                // If the task fails or the wait is interrupted, the conversion is repeated locally
                // on this thread. If that fails too, null is returned.
                result = future.get();
            } catch (Exception e) {
                try {
                    String cn = chinese;
                    cn = cn.replaceAll("\\s", "");
                    cn = PinyinHelper.convertToPinyinString(cn, " ", PinyinFormat.WITH_TONE_NUMBER);
                    result = cn;
                } catch (PinyinException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 优化中文拼音接口
     *
     * @param chinese String
     * @return String
     */
    private String getChinesePhonetic_V2(final String chinese) {
        // Same flow as the V1 lookup, but against the second endpoint, whose response carries the
        // result as a JSON string in data.origin.
        String result = null;
        if (chinese != null && !"".equals(chinese)) {
            Future<String> future = executorService.submit(new Callable<String>() {
                @Override
                public String call() {
                    HttpURLConnection conn = null;
                    String ret = chinese;
                    try {
                        try {
                            String cn = chinese;
                            cn = cn.replaceAll("\\s", "");
                            URL url = new URL("http://api.speech-cloud.example/v2/cnword2pinyin");
                            conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestMethod("POST");
                            conn.setConnectTimeout(getConfig().getTranslateTimeout());
                            conn.setReadTimeout(getConfig().getTranslateTimeout());
                            String text_encoded = Base64.encodeToString(cn.getBytes(), Base64.NO_WRAP);
                            String paramValue = String.format("word=%s&encode=utf-8", text_encoded);
                            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                            wr.writeBytes(paramValue);
                            wr.flush();
                            wr.close();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder builder = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            JSONObject jsonRet = new JSONObject(builder.toString());
                            if (jsonRet.has("error")) {
                                try {
                                    Object error = jsonRet.get("error");
                                    if (error instanceof JSONObject) {
                                        if (((JSONObject) error).getInt("errno") == 0) {
                                            // Success needs errno 0, a data object and an origin
                                            // field. origin is itself a JSON string; it is parsed
                                            // and stored whole as lastCnWord even when it has no
                                            // pinyin array.
                                            if (jsonRet.has("data")) {
                                                JSONObject dataEntity = jsonRet.getJSONObject("data");
                                                if (dataEntity.has("origin")) {
                                                    JSONObject originEntity = new JSONObject(dataEntity.getString("origin"));
                                                    setLastCnWord(originEntity);
                                                    if (originEntity.has("pinyin")) {
                                                        // Each array element is an object whose values are
                                                        // trimmed and joined with single spaces, and the
                                                        // elements are also separated by a space, so
                                                        // [{"a":"ni3"},{"b":"hao3"}] gives ni3 hao3. The
                                                        // whole result is trimmed again.
                                                        JSONArray pinyinArray = originEntity.getJSONArray("pinyin");
                                                        StringBuilder pinyinBuilder = new StringBuilder();
                                                        for (int i = 0; i < pinyinArray.length(); i++) {
                                                            JSONObject jsonObject = pinyinArray.getJSONObject(i);
                                                            JSONArray names = jsonObject.names();
                                                            for (int j = 0; j < names.length(); j++) {
                                                                String name = names.getString(j);
                                                                String pinyin = jsonObject.getString(name);
                                                                pinyinBuilder.append(pinyin.trim());
                                                                if (j < (names.length() - 1)) {
                                                                    pinyinBuilder.append(" ");
                                                                }
                                                            }
                                                            if (i < (pinyinArray.length() - 1)) {
                                                                pinyinBuilder.append(" ");
                                                            }
                                                        }
                                                        ret = (pinyinBuilder.toString().trim());
                                                        return ret;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e0) {
                                    e0.printStackTrace();
                                }
                            }
                            // A response that is not a success still yields a local conversion of
                            // the input, so the caller gets pinyin whenever the library can
                            // convert the text.
                            ret = ret.replaceAll("\\s", "");
                            ret = PinyinHelper.convertToPinyinString(ret, " ", PinyinFormat.WITH_TONE_NUMBER);
                            return ret;
                        } catch (Exception e2) {
                            //请求或转换失败时改用本地转换
                        }
                        try {
                            ret = ret.replaceAll("\\s", "");
                            ret = PinyinHelper.convertToPinyinString(ret, " ", PinyinFormat.WITH_TONE_NUMBER);
                        } catch (PinyinException e1) {
                            e1.printStackTrace();
                        }
                        return ret;
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            });
            try {
                result = future.get();
            } catch (Exception e) {
                try {
                    String cn = chinese;
                    cn = cn.replaceAll("\\s", "");
                    cn = PinyinHelper.convertToPinyinString(cn, " ", PinyinFormat.WITH_TONE_NUMBER);
                    result = cn;
                } catch (PinyinException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    @Deprecated
    String checkAndUpdate() {
        return null;
    }

    private String registerSerialNumber(Context context) {
        // Registration runs on the calling thread; getSerialNumber calls this while holding its
        // lock.
        return coreExecutor.registerSerialNumber(context);
    }

    private void registerReceiver(Context context) {
        // Registration happens at most once per instance, guarded by isRegisted, and only after
        // initSDK has set application. The listener writes each broadcast's state into mNetState.
        if (!isRegisted) {
            if (application != null) {
                mReceiver = new NetworkReceiver();
                mReceiver.setOnNetworkChangeListener(new NetworkReceiver.OnNetworkChangeListener() {
                    @Override
                    public void onNetwork(NetworkReceiver.NetState netState) {
                        setNetState(netState);
                    }
                });
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is registered on the application context, so its lifetime does not
                // depend on any Activity.
                application.registerReceiver(mReceiver, intentFilter);
                isRegisted = true;
            }
        }
    }

    private void unregisterReceiver() {
        // Called from finalize; it acts only when application is set and then also calls
        // abortBroadcast on the receiver.
        if (application != null) {
            application.unregisterReceiver(mReceiver);
            mReceiver.abortBroadcast();
        }
    }

    public String getDeviceId(Context context) {
        String result = null;
        try {
            // Returns the field when it is set; otherwise each call asks the executor again,
            // because the result is not stored here. Any Throwable is printed, and null is
            // returned.
            if (deviceId != null) {
                result = deviceId;
            } else {
                result = coreExecutor.getDeviceId(context);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    private String getCommonSDKVersion() {
        // The native option call fills a 512-byte buffer. The bytes are decoded with the default
        // charset and trimmed, which also drops the zero bytes left at the end, then parsed as
        // JSON. A missing version or unparsable text gives null.
        byte[] version = new byte[512];
        AIEngineProxy.aiengineOpt(null, AIEngineProxy.AIENGINE_OPT_GET_VERSION, version, version.length);
        String sdkVersion = new String(version).trim();
        String aiengineVersion = null;

        try {
            JSONObject jsonObject = new JSONObject(sdkVersion);
            if (jsonObject != null) {
                aiengineVersion = jsonObject.getString("version");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aiengineVersion;
    }

    private void assertEmptyParameters(Object parameter, ErrorCode.ErrorMsg errorMsg) {
        // Null and the empty string count as missing; any other object, including a blank string,
        // passes. The error is logged with its description and then thrown, so the caller stops
        // before doing any work.
        if (parameter == null || "".equals(parameter)) {
            IllegalParameterException exception = new IllegalParameterException(errorMsg.toString(), errorMsg);
            int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
            String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
            String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
            StringBuilder msg = new StringBuilder();
            msg.append(clazz + "." + method).append("(" + fileName + ":" + lineNumber + ")");
            LoggerHelper.error(null, msg.append(" " + errorMsg.getDescription()).toString());
            throw exception;
        }
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Copies are refused: the exception is logged and then thrown.
        CloneNotSupportedException exception = new CloneNotSupportedException();
        LoggerHelper.error(exception, exception.getMessage() + "");
        throw exception;
    }

    @Override
    protected void finalize() throws Throwable {
        // When the instance is collected, the connectivity receiver is unregistered after the
        // superclass finalizer has run.
        super.finalize();
        unregisterReceiver();
    }

    private final void writeObject(ObjectOutputStream out) throws NotSerializableException {
        // These serialization hooks throw NotSerializableException whenever they are called, so
        // the instance is never written or read back through them.
        throw new NotSerializableException("This object cannot be serialized");
    }

    private final void readObject(ObjectInputStream in) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be deserialized");
    }

    /**
     * Holder class: instance is created when Pointer is first initialised, which is the first
     * getInstance call.
     */
    private static class Pointer {
        private static CoreService instance = new CoreService();
    }

    /**
     * Background job started by initSDK: it downloads the remote config into a file per app key,
     * then copies the log-upload settings from that file into SDKControl's static fields.
     */
    private class ConfigThread extends Thread {

        /**
         * Maps a level name, ignoring case, to 1 (info) through 5 (fatal); any other text,
         * including null, gives 0. For example, WARN gives 3.
         */
        public int getLevel(String value) {
            if ("info".equalsIgnoreCase(value)) {
                return 1;
            } else if ("debug".equalsIgnoreCase(value)) {
                return 2;
            } else if ("warn".equalsIgnoreCase(value)) {
                return 3;
            } else if ("error".equalsIgnoreCase(value)) {
                return 4;
            } else if ("fatal".equalsIgnoreCase(value)) {
                return 5;
            }
            return 0;
        }

        @Override
        public void run() {
            // The target file depends on the app key, so different keys keep separate saved
            // configs.
            File configFile = FileHelper.getConfigFile(application, getConfig().getAppKey());
            try {
                // Any failure here, including serverHost throwing when no host is set, is
                // swallowed. Only a connect timeout is set on this request.
                String nodeUrl = "http://" + serverHost() + "/conf/YOUR_APP_ID/config.xml";
                URL url = new URL(nodeUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");
                InputStream configStream = urlConnection.getInputStream();
                FileHelper.copyInputStreamToFile(configStream, configFile);
            } catch (Exception e1) {
                //下载失败时使用已有的配置文件
            }
            // Parsing runs whether or not the download worked, as long as a file exists from this
            // run or an earlier one.
            if (configFile.exists()) {
                try {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // Where the parser supports the feature, a DOCTYPE makes parsing fail;
                        // entity references are left unexpanded either way.
                        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException unsupported) {
                        //解析器不支持该特性时使用默认设置
                    }
                    builderFactory.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
                    InputStream inputStream = new FileInputStream(configFile);
                    Document doc = docBuilder.parse(inputStream);
                    // Only the first log element is read. Without one, item(0) is null, and the
                    // resulting exception is swallowed by the outer catch, leaving the SDKControl
                    // values as they were.
                    Node logNode = doc.getElementsByTagName("log").item(0);
                    NodeList logChildNodes = logNode.getChildNodes();
                    Log.d(TAG, "logChildNodes->" + logChildNodes.getLength());
                    for (int logi = 0; logi < logChildNodes.getLength(); logi++) {
                        Node node = logChildNodes.item(logi);
                        String name = node.getNodeName();
                        String textContent = node.getTextContent();
                        Log.i(TAG, "name->" + name + " textContent->" + textContent);
                        // enable turns upload on only for the text true, in any case. level reads
                        // its from and to children through getLevel, so <from>debug</from> sets
                        // LOG_UPLOAD_FROM to 2. Other children, including whitespace text nodes,
                        // are ignored.
                        if ("enable".equalsIgnoreCase(name)) {
                            SDKControl.LOG_UPLOAD_ENABLE = "true".equalsIgnoreCase(textContent);
                        } else if ("level".equalsIgnoreCase(name)) {
                            NodeList grandSons = node.getChildNodes();
                            for (int j = 0; j < grandSons.getLength(); j++) {
                                Node node2 = grandSons.item(j);
                                String node2Name = node2.getNodeName();
                                String node2TextContent = node2.getTextContent();
                                if ("from".equalsIgnoreCase(node2Name)) {
                                    SDKControl.LOG_UPLOAD_FROM = getLevel(node2TextContent);//from
                                } else if ("to".equalsIgnoreCase(node2Name)) {
                                    SDKControl.LOG_UPLOAD_TO = getLevel(node2TextContent);//to
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    //配置解析失败时保持默认设置
                }
            }
        }
    }

    /**
     * Cleans up and uploads the per-day log folders under the log directory. Each folder name is
     * parsed as yyyyMMdd, and its age is measured against the current time.
     */
    private class LogUploadThread extends Thread {

        @Override
        public void run() {
            File logFileDir = FileHelper.getLogFileDir(application);
            // list returns null when the directory cannot be read, and then nothing is done.
            String[] logsDirs = logFileDir.list();
            if (logsDirs != null) {
                for (int i = 0; i < logsDirs.length; i++) {
                    // A name that cannot be parsed throws ParseException, which is printed, and
                    // that folder is skipped.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                    try {
                        Date fileDate = format.parse(logsDirs[i]);
                        long fileTime = fileDate.getTime();
                        long now = System.currentTimeMillis();
                        long deltaFile = now - fileTime;
                        // One day is 86 400 000 ms, which fits in an int before widening. Folders
                        // 7 or more days old are deleted, such as an 8-day-old one. Folders
                        // between one and seven days old, such as a 3-day-old one, are uploaded
                        // when enabled. Folders up to one day old are left alone.
                        long deltaDay = 1000 * 60 * 60 * 24;//一天的毫秒数
                        if (deltaFile >= (deltaDay * 7)) {//保留7天的日志文件
                            File logFileDir2 = new File(logFileDir, logsDirs[i]);
                            // The files are deleted first because File.delete removes only empty
                            // directories.
                            if (logFileDir2.isDirectory()) {
                                File[] logs = logFileDir2.listFiles();
                                for (File log : logs) {
                                    log.delete();
                                }
                            }
                            logFileDir2.delete();
                        } else if (deltaFile > deltaDay) {
                            Log.d(TAG, "隔天的日志文件：" + logsDirs[i]);
                            // Upload happens only when ConfigThread has enabled it from the remote
                            // config.
                            if (SDKControl.LOG_UPLOAD_ENABLE) {
                                try {
                                    File logFile = null;
                                    File logFileDir2 = new File(logFileDir, logsDirs[i]);
                                    if (logFileDir2 != null && logFileDir2.isDirectory()) {
                                        String logDate = logsDirs[i];
                                        String logName = logDate + ".log";
                                        // The uploaded file is named after its folder, so folder N
                                        // contributes N/N.log.
                                        logFile = new File(logFileDir2, logName);
                                    }
                                    InputStream localInputStream = null;
                                    if (logFile != null) {
                                        localInputStream = new FileInputStream(logFile);
                                        Log.d(TAG, "日志文件：" + logFile.getAbsolutePath() + " " + localInputStream.available());
                                    } else {
                                        logFileDir2.delete();
                                    }
                                    String appKey = getConfig().getAppKey();
                                    String deviceld = getDeviceId(application);
                                    // The remote name joins the app key, folder name, platform and
                                    // device id with hyphens and ends in .log. The PUT target
                                    // places it under the app key and the folder name.
                                    String uploadLogFileName = appKey + "-" + logsDirs[i] + "-" + "android" + "-" + deviceld + ".log";
                                    String logFileUrl = "http://" + serverHost() + "/sdk-log/" + appKey + "/" + logsDirs[i] + "/" + uploadLogFileName;
                                    URL url = new URL(logFileUrl);
                                    HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                                    conn.setRequestMethod("PUT");
                                    conn.setRequestProperty("Content-Type", "text/plain");
                                    conn.setDoOutput(true);
                                    OutputStream remoteOS = conn.getOutputStream();
                                    byte[] fileBuffer = new byte[1024];
                                    int recvByteNum = -1;
                                    // Copies the log in 1 KB chunks and flushes after each chunk.
                                    while ((recvByteNum = localInputStream.read(fileBuffer)) != -1) {
                                        remoteOS.write(fileBuffer, 0, recvByteNum);
                                        remoteOS.flush();
                                    }
                                    // The folder and its files are deleted once the body has been
                                    // written, before the response is read.
                                    File[] logs = logFileDir2.listFiles();
                                    for (File log : logs) {
                                        log.delete();
                                    }
                                    logFileDir2.delete();
                                    // The response is read as UTF-8 to its end before the stream
                                    // is closed and the connection dropped; any exception in this
                                    // block is ignored.
                                    InputStreamReader streamReader = new InputStreamReader(conn.getInputStream(), "UTF8");
                                    BufferedReader reader = new BufferedReader(streamReader);
                                    String line = null;
                                    StringBuilder response = new StringBuilder();
                                    while ((line = reader.readLine()) != null) {
                                        response.append(line);
                                    }
                                    remoteOS.close();
                                    conn.disconnect();
                                } catch (Exception e0) {
                                    //上传失败时忽略
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
