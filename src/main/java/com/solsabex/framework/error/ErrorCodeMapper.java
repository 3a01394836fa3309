package com.solsabex.framework.error;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a result code (the server's, or one of the framework's codes for failures before an
 * answer) into a message a pupil can read. The app may add its own codes with putErrorHint.
 */
public class ErrorCodeMapper {

    public static final String CODE_NETWORK = "-1001";
    public static final String CODE_TIMEOUT = "-1002";
    public static final String CODE_HTTP_ERROR = "-1003";
    public static final String CODE_PARSE = "-1004";
    public static final String CODE_URL_INVALID = "-1005";

    private static final String DEFAULT_HINT = "操作失败，请稍后重试";

    private static ErrorCodeMapper instance;

    private final Map<String, String> hints = new HashMap<String, String>();

    public static synchronized ErrorCodeMapper getInstance() {
        if (instance == null) {
            instance = new ErrorCodeMapper();
        }
        return instance;
    }

    private ErrorCodeMapper() {
        hints.put(CODE_NETWORK, "网络连接失败，请检查网络后重试");
        hints.put(CODE_TIMEOUT, "网络连接超时，请稍后重试");
        hints.put(CODE_HTTP_ERROR, "服务器繁忙，请稍后重试");
        hints.put(CODE_PARSE, "数据解析失败，请稍后重试");
        hints.put(CODE_URL_INVALID, "请求地址错误");
    }

    public void putErrorHint(String code, String hint) {
        hints.put(code, hint);
    }

    /**
     * The message for code: the mapped one, else the server's own description, else a general
     * one.
     */
    public String getErrorHint(String code, String description) {
        String hint = code == null ? null : hints.get(code);
        if (!TextUtils.isEmpty(hint)) {
            return hint;
        }
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        return DEFAULT_HINT;
    }
}
