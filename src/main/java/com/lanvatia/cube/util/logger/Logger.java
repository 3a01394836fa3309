package com.lanvatia.cube.util.logger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One record of the SDK's log file: its level (1 debug .. 5 fatal), message and error.
 */
public class Logger {

    private static final String[] LEVELS = {"", "DEBUG", "INFO", "WARN", "ERROR", "FATAL"};

    private final int level;
    private final long time = System.currentTimeMillis();
    private String msg;
    private Throwable error;

    public Logger(int level) {
        this.level = level;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * One line: time, level, message and, when there is one, the error's stack trace.
     */
    @Override
    public String toString() {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)));
        line.append(' ').append(level > 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level));
        line.append(' ').append(msg);
        if (error != null) {
            line.append('\n').append(Log.getStackTraceString(error));
        }
        return line.append('\n').toString();
    }
}
