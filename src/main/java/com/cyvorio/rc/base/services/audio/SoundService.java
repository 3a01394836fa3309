package com.cyvorio.rc.base.services.audio;

/**
 * Plays the short sounds of the keyboards, registered as "service_audioservice".
 */
public interface SoundService {
    /** @param path an asset path of the sound */
    void playSound(String path, boolean asPrimary);
}
