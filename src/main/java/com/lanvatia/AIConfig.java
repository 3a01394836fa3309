/*
 * Holds one process-wide set of SDK settings: keys, user ID, file locations, audio format, server
 * host and scoring switches. A single instance is built when the class loads and its private
 * constructor fills the defaults. Callers reach it through getInstance and change values with
 * plain setters or with chaining with... methods that return that same instance. Because every
 * caller shares the object, a setter call is seen by all later readers. Cloning and the Java
 * serialization hooks both throw, so no second copy is made through them.
 */
package com.lanvatia;

import com.lanvatia.media.AudioFormat;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class AIConfig {

    /**
     * Simple class name, "AIConfig", for use as a log tag.
     */
    static final String TAG = AIConfig.class.getSimpleName();

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no lazy check.
     */
    private static AIConfig instance = new AIConfig();

    private String appKey;// 接口Key

    private String secretKey;

    private String userId;// 用户ID

    private boolean isDebugEnable;// 日志开关

    private String logPath;/* 日志文件存放位置 */

    private String provisionFile;/* 证书保存位置 */

    private String downloadFilePath;// 下载文件存放位置

    private String recordFilePath;// 录音文件存放位置

    private String syntheFilePath; // 合成音频存放位置

    private AudioFormat audioFormat;
    private String serverHost;

    /** 资源文件目录 */
    private String resDirectory;

    /** 提高分数，默认打开 */
    private boolean improveScore;

    private int translateTimeout;

    private String vadRes;

    /**
     * Kept inside [0.5, 2] by setRelaxationFactor; the constructor stores 1.0.
     */
    private float relaxationFactor;

    private boolean isReviseScore;


    private boolean isAndroidDebug;

    /**
     * No range check is made; the constructor stores 5000, and any int, negative included, is
     * accepted.
     */
    public int getTranslateTimeout() {
        return translateTimeout;
    }

    public void setTranslateTimeout(int translateTimeout) {
        this.translateTimeout = translateTimeout;
    }


    // 限制在 [0.5, 2] 范围内
    public void setRelaxationFactor(float relaxationFactor) {
        // The inner test raises values under 0.5 to 0.5, also rewriting the parameter, and the
        // outer test then cuts values over 2 down to 2: 0.3 gives 0.5, 3.5 gives 2, and 1.2 stays
        // 1.2. NaN fails both comparisons and is stored unchanged.
        this.relaxationFactor = (relaxationFactor < 0.5f ? relaxationFactor = 0.5f : relaxationFactor) > 2f ? 2f : relaxationFactor;
    }

    public float getRelaxationFactor() {
        return relaxationFactor;
    }

    public boolean isReviseScore() {
        return isReviseScore;
    }

    public void setReviseScore(boolean reviseScore) {
        isReviseScore = reviseScore;
    }

    public boolean isAndroidDebug() {
        return isAndroidDebug;
    }

    public void setAndroidDebug(boolean androidDebug) {
        isAndroidDebug = androidDebug;
    }

    /**
     * Defaults go through the setters, so 1.0 passes the relaxation clamp and mp3 passes the null
     * check; keys, paths and host stay null until a caller sets them.
     */
    private AIConfig() {
        setReviseScore(true);
        setImproveScore(true);
        setAndroidDebug(false);
        setRelaxationFactor(1.0f);
        setTranslateTimeout(5000);
        setAudioFormat(AudioFormat.mp3);
    }

    public static AIConfig getInstance() {
        return instance;
    }

    public boolean isDebugEnable() {
        return isDebugEnable;
    }

    public void setDebugEnable(boolean isDebugEnable) {
        this.isDebugEnable = isDebugEnable;
    }

    /**
     * Each with... method calls the matching setter and returns the shared instance, so calls can
     * be chained, as in getInstance().withAppKey(k).withUserId(u).
     */
    public AIConfig withDebugEnable(boolean isDebugEnable) {
        setDebugEnable(isDebugEnable);
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public AIConfig withLogPath(String logPath) {
        setLogPath(logPath);
        return this;
    }

    public String getVadRes() {
        return vadRes;
    }

    public void setVadRes(String vadRes) {
        this.vadRes = vadRes;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public AIConfig withAppKey(String appKey) {
        setAppKey(appKey);
        return this;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public AIConfig withSecretKey(String secretKey) {
        setSecretKey(secretKey);
        return this;
    }

    public String getProvisionFile() {
        return provisionFile;
    }

    public void setProvisionFile(String provisionFile) {
        this.provisionFile = provisionFile;
    }

    public AIConfig withProvisionFile(String provisionFile) {
        setProvisionFile(provisionFile);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AIConfig withUserId(String userId) {
        setUserId(userId);
        return this;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public AIConfig withRecordFilePath(String recordFilePath) {
        setRecordFilePath(recordFilePath);
        return this;
    }

    public String getSyntheFilePath() {
        return syntheFilePath;
    }

    public void setSyntheFilePath(String syntheFilePath) {
        this.syntheFilePath = syntheFilePath;
    }

    public AIConfig withSyntheFilePath(String syntheFilePath) {
        setSyntheFilePath(syntheFilePath);
        return this;
    }


    /**
     * Compares by reference through getAudioFormat, so an unset format counts as mp3 here.
     */
    public boolean isAudioFormatMp3(){
        return AudioFormat.mp3==getAudioFormat();
    }

    public boolean isAudioFormatWav(){
        return AudioFormat.wav==getAudioFormat();
    }

    public String getAudioSuffix(){
        // mp3 maps to ".mp3" and wav to ".wav"; any other format falls through to ".pcm".
        return getAudioFormat()==AudioFormat.mp3?".mp3":(getAudioFormat()==AudioFormat.wav?".wav":".pcm");
    }

    public AudioFormat getAudioFormat() {
        // The null fallback matches the constructor default, so readers always get a format even
        // if the field was never set.
        return (audioFormat==null)?AudioFormat.mp3:audioFormat;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        // A null argument is ignored and the previous format is kept, so withAudioFormat(null)
        // leaves mp3 in place after construction.
        if(audioFormat!=null){
            this.audioFormat = audioFormat;
        }
    }

    public AIConfig withAudioFormat(AudioFormat audioFormat) {
        setAudioFormat(audioFormat);
        return this;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public AIConfig withDownloadFilePath(String downloadFilePath) {
        setDownloadFilePath(downloadFilePath);
        return this;
    }

    public void setResdirectory(String resDirectory) {
        this.resDirectory = resDirectory;
    }

    public String getResDirectory() {
        return resDirectory;
    }

    public AIConfig withResDirectory() {
        setResdirectory(resDirectory);
        return this;
    }

    /**
     * Host (and port) of the SDK's configuration, log and resource server; unset, nothing is
     * fetched from it or sent to it.
     */
    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setImproveScore(boolean improveScore) {
        this.improveScore = improveScore;
    }

    /**
     * Reads the flag written by setImproveScore; it is true unless a caller turned it off.
     */
    public boolean getImproveScroe() {
        return improveScore;
    }

    public AIConfig withImproveScroe(boolean improveScore) {
        setImproveScore(improveScore);
        return this;
    }


    /**
     * Declared final and always throwing, so neither a subclass nor a caller can obtain a copy
     * through clone.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Any attempt to write this object through this hook fails with NotSerializableException.
     */
    private void writeObject(ObjectOutputStream out) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be serialized");
    }

    /**
     * Reading fails the same way, so no second instance appears through deserialization.
     */
    private void readObject(ObjectInputStream in) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be deserialized");
    }


    @Override
    public String toString() {
        // Only when the Android debug flag is on does this build a brace-wrapped listing of eight
        // fields, one quoted "name":"value" pair per line with no commas between them; null fields
        // print as null.
        if(isAndroidDebug()){
            return "{\n" +
                    "\"appKey\":\"" + appKey + "\""+
                    "\n" +
                    "\"secretKey\":\"" + secretKey + "\""+
                    "\n" +
                    "\"userId\":\"" + userId + "\""+
                    "\n" +
                    "\"isDebugEnable\":\"" + isDebugEnable + "\""+
                    "\n" +
                    "\"logPath\":\"" + logPath + "\""+
                    "\n" +
                    "\"provisionFile\":\"" + provisionFile + "\""+
                    "\n" +
                    "\"downloadFilePath\":\"" + downloadFilePath + "\""+
                    "\n" +
                    "\"recordFilePath\":\"" + recordFilePath + "\""+
                    "\n" +
                    "}";
        }else{
            // Otherwise falls back to Object's class name and hash code.
            return super.toString();
        }
    }


}
