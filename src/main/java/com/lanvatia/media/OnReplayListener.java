package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Follows the replay of a recording: its start with the duration, and its end.
 */
public interface OnReplayListener {

    void onError(int code, ErrorCode.ErrorMsg errorMsg);

    void onBeforeReplay(long duration);

    void onAfterReplay(int resultCode);
}
