package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Receives the recorded audio as it comes, its volume, and the end of a recorded file.
 */
public interface OnRecordListener {

    void onError(int code, ErrorCode.ErrorMsg errorMsg);

    void onRealTimeVolume(double volume);

    void callback(byte[] data, int size, int divisor);

    void onRecordFileEnd();
}
