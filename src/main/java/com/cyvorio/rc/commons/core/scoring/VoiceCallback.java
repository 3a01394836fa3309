/*
 * Engine lifecycle callback with prepare, progress carrying an error number, and finish.
 */
package com.cyvorio.rc.commons.core.scoring;

public interface VoiceCallback {
    public void onPrepare();

    public void onProgress(int errorNo);

    public void onFinish();
}
