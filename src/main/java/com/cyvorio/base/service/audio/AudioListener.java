package com.cyvorio.base.service.audio;

/**
 * Told that something happened to a piece of audio (it played, stopped or changed).
 */
public interface AudioListener {
    void onAudioEvent();
}
