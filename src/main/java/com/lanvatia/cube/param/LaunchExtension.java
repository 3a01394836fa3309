package com.lanvatia.cube.param;

/**
 * Extras of a launch: an audio file to score instead of recording, and the name to give the
 * recorded file.
 */
public class LaunchExtension {

    private String audioSource;
    private String audioName;

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }
}
