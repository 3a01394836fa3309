package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Follows a scored recording: its start with the recording's length, the volume while it runs,
 * and each result of the engine with the recorded file.
 */
public interface OnLaunchProcessListener {

    void onError(int code, ErrorCode.ErrorMsg errorMsg);

    void onRealTimeVolume(double volume);

    void onBeforeLaunch(long duration);

    void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile);
}
