/*
 * Probes whether the microphone can record by opening an AudioRecord with the static settings,
 * starting it, checking the resulting state and then releasing it.
 */
package com.cyvorio.rc.commons.core.scoring;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicrophoneChecker {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Overwritten on every probe with the minimum buffer size for the current settings.
     */
    public static int bufferSize = 0;

    public static boolean isMicrophoneAvailable() {
        boolean available = true;
        AudioRecord recorder = null;
        bufferSize = 0;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        recorder = new AudioRecord(audioSource, sampleRate, channelConfig,
                audioFormat, bufferSize);
        // A start failure is caught so that the state check below decides the result.
        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Any state other than recording counts as unavailable, and the recorder is still
        // released.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.release();
            available = false;
        } else {
            //调用stop和release，确保对mic的资源释放
            recorder.stop();
            recorder.release();
            available = true;
        }
        return available;
    }
}
