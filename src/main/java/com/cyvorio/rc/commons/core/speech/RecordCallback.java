/*
 * Receives recording lifecycle events for start, stop, cancel and completion, plus the final
 * VoxResult.
 */
package com.cyvorio.rc.commons.core.speech;

import com.cyvorio.rc.commons.core.scoring.VoxResult;

public interface RecordCallback {
    public void onRecordStart();
    public void onRecordStop();
    public void onRecordCancel();
    public void onRecordComplete();
    public void onResult(final VoxResult voxResult);
}
