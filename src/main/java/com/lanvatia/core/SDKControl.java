/*
 * Holds process-wide SDK settings: build and version strings, fixed limits for the record-thread
 * yield and the engine start count, and mutable static log-upload flags, a range and a file path
 * that any code can change at run time.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.Version;

/**
 * SDK控制参数类
 * <p>
 * 内部使用,用于控制录音、日志等功能
 */
public class SDKControl {
    public static Version sdkVersion = Version.release;
    public static final String BUILD = "7";
    public static final String VERSION = "1.0";
    public static final int RECORD_THREAD_YIELD = 32767;
    public static final int ENGINE_START_COUNT = 3;
    public static boolean LOG_UPLOAD_ENABLE = true;
    public static int LOG_UPLOAD_FROM = 0;
    public static int LOG_UPLOAD_TO = 0;
    public static String lOG_FILE_PATH = "";
}
