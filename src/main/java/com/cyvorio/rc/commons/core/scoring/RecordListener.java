/*
 * Receives the start, the volume levels and the final scored result of one evaluation.
 */
package com.cyvorio.rc.commons.core.scoring;

public interface RecordListener {
    public void onStart();

    public void onVolume(int volume);

    public void onResult(int errorNo, final boolean useTime, String timeInfo, VoxResult voxResult);
}
