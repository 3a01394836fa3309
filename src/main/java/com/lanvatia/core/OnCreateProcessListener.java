package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Told when an engine has been created, or why it could not be.
 */
public interface OnCreateProcessListener {

    void onCompletion(int code, Engine engine);

    void onError(int code, ErrorCode.ErrorMsg errorMsg);
}
