/*
 * Receives engine output: errors with a message, volume and time updates during recording, and the
 * final JSON result with its recording file and request id.
 */
package com.cyvorio.rc.commons.core.speech;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;

public interface ScoreCallback {
    public void onScoreError(int errorType, ErrorCode.ErrorMsg errorMsg);

    public void onVolumeChanged(final double volume);

    public void onTimeUpdate(final long time);

    public void onScoreResult(final int requestId, final JsonResult jsonResult, final RecordFile recordFile);
}
